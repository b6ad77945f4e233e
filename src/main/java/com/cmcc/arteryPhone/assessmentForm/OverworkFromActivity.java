package com.cmcc.arteryPhone.assessmentForm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.arteryPhone.signIn.ServiceActivityBase;
import com.cmcc.phone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 过劳量表：三部分题目逐题作答，提交后显示个人相关过劳与工作相关过劳的得分。
 * 第一次进入时先打开基本信息页(UserAssessmentInfoEditActivity)。
 */
public class OverworkFromActivity extends ServiceActivityBase {
	private static final int[] QUESTION_LISTS = { R.array.overwork_form_quession_list_item1,
			R.array.overwork_form_quession_list_item2, R.array.overwork_form_quession_list_item3 };
	private static final int[] QUESTION_TITLES = { R.string.overwork_form_quession_title_item1,
			R.string.overwork_form_quession_title_item2, R.string.overwork_form_quession_title_item3 };
	private static final int[] ANSWER_BUTTONS = { R.id.overwork_answer_button1, R.id.overwork_answer_button2,
			R.id.overwork_answer_button3, R.id.overwork_answer_button4, R.id.overwork_answer_button5 };
	/** 答案依次为 总是、常常、有时候、不常、从未或几乎从未 */
	private static final int[] ANSWER_SCORES = { 100, 75, 50, 25, 0 };
	/** 工作相关过劳的第7题(不工作时有足够精力陪家人)反向计分 */
	private static final int REVERSED_WORK_QUESTION = 6;

	private static final int[] RESULT_ICONS = { R.drawable.green_overwork_icon, R.drawable.yellow_overwork_icon,
			R.drawable.red_overwork_icon };
	private static final int[] OWN_TITLES = { R.string.own_related_overwork_count_resultone_title,
			R.string.own_related_overwork_count_resulttwo_title, R.string.own_related_overwork_count_resultthree_title };
	private static final int[] OWN_MSGS = { R.string.own_related_overwork_count_resultone_msg,
			R.string.own_related_overwork_count_resulttwo_msg, R.string.own_related_overwork_count_resultthree_msg };
	private static final int[] WORK_TITLES = { R.string.work_related_overwork_count_resultone_title,
			R.string.work_related_overwork_count_resulttwo_title, R.string.work_related_overwork_count_resultthree_title };
	private static final int[] WORK_MSGS = { R.string.work_related_overwork_count_resultone_msg,
			R.string.work_related_overwork_count_resulttwo_msg, R.string.work_related_overwork_count_resultthree_msg };

	private String[][] mQuestions = new String[QUESTION_LISTS.length][];
	/** 每题选中的答案序号，-1为未答 */
	private int[][] mAnswers = new int[QUESTION_LISTS.length][];
	private int mPart = 0;
	private int mIndex = 0;

	private TextView mQuestionText;
	private RadioGroup mAnswerGroup;
	private PhoneServiceUtility mPhoneService;
	private ArteryProgressbarDialog mProgressDialog;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 基本信息页保存或跳过后才写入这个标记
		SharedPreferences pre = getSharedPreferences("OverworkFromActivityshared_key", 0);
		if (!pre.getBoolean("OverworkFromActivityshowed_activity", false)) {
			startActivity(new Intent(this, UserAssessmentInfoEditActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.artery_overwork_from_layout);
		setTitle(R.string.overwork_select_title);
		mPhoneService = new PhoneServiceUtility(this);
		mPhoneService.setCallback(this);

		for (int i = 0; i < QUESTION_LISTS.length; i++) {
			mQuestions[i] = getResources().getStringArray(QUESTION_LISTS[i]);
			mAnswers[i] = new int[mQuestions[i].length];
			Arrays.fill(mAnswers[i], -1);
		}
		mQuestionText = (TextView) findViewById(R.id.overwork_from_quesstion);
		mAnswerGroup = (RadioGroup) findViewById(R.id.overwork_answer_select_group);

		findViewById(R.id.overwork_last_pager_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAnswer();
				if (mIndex > 0) {
					mIndex--;
				} else {
					mPart--;
					mIndex = mQuestions[mPart].length - 1;
				}
				showQuestion();
			}
		});
		findViewById(R.id.overwork_next_pager_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!saveAnswer()) {
					return;
				}
				if (mIndex < mQuestions[mPart].length - 1) {
					mIndex++;
				} else {
					mPart++;
					mIndex = 0;
				}
				showQuestion();
			}
		});
		findViewById(R.id.overwork_submit_answer_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!saveAnswer()) {
					return;
				}
				List<String> answers = new ArrayList<String>();
				for (int[] part : mAnswers) {
					for (int answer : part) {
						answers.add(((TextView) findViewById(ANSWER_BUTTONS[answer])).getText().toString());
					}
				}
				mPhoneService.saveUserGllbAnswer(answers);
				mProgressDialog = new ArteryProgressbarDialog(OverworkFromActivity.this);
				mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		});
		showQuestion();
	}

	/** 记下当前题的答案；未作答时提示并返回false */
	private boolean saveAnswer() {
		int answer = -1;
		for (int i = 0; i < ANSWER_BUTTONS.length; i++) {
			if (mAnswerGroup.getCheckedRadioButtonId() == ANSWER_BUTTONS[i]) {
				answer = i;
			}
		}
		mAnswers[mPart][mIndex] = answer;
		if (answer < 0) {
			Toast.makeText(this, "请先选择一个答案", Toast.LENGTH_SHORT).show();
		}
		return answer >= 0;
	}

	private void showQuestion() {
		mQuestionText.setText(getString(QUESTION_TITLES[mPart]) + "\n" + (mIndex + 1) + ". "
				+ mQuestions[mPart][mIndex]);
		int answer = mAnswers[mPart][mIndex];
		if (answer >= 0) {
			mAnswerGroup.check(ANSWER_BUTTONS[answer]);
		} else {
			mAnswerGroup.clearCheck();
		}
		boolean last = mPart == QUESTION_LISTS.length - 1 && mIndex == mQuestions[mPart].length - 1;
		findViewById(R.id.overwork_last_pager_button).setEnabled(mPart > 0 || mIndex > 0);
		findViewById(R.id.overwork_next_pager_button).setVisibility(last ? View.GONE : View.VISIBLE);
		findViewById(R.id.overwork_submit_answer_button_layout).setVisibility(last ? View.VISIBLE : View.GONE);
	}

	/** 一部分题目的平均分(0-100) */
	private double partScore(int part) {
		int sum = 0;
		for (int i = 0; i < mAnswers[part].length; i++) {
			int score = ANSWER_SCORES[mAnswers[part][i]];
			sum += (part == 1 && i == REVERSED_WORK_QUESTION) ? 100 - score : score;
		}
		return (double) sum / mAnswers[part].length;
	}

	/** 个人相关过劳：低于50轻微，50-70中度，高于70严重 */
	static int ownLevel(double score) {
		return score < 50 ? 0 : (score <= 70 ? 1 : 2);
	}

	/** 工作相关过劳：低于45轻微，45-60中度，高于60严重 */
	static int workLevel(double score) {
		return score < 45 ? 0 : (score <= 60 ? 1 : 2);
	}

	private void showResult() {
		double own = partScore(0);
		double work = partScore(1);
		int ownLevel = ownLevel(own);
		int workLevel = workLevel(work);
		((ImageView) findViewById(R.id.overwork_own_image_item1)).setImageResource(RESULT_ICONS[ownLevel]);
		((TextView) findViewById(R.id.overwork_own_result_count)).setText(
				getString(R.string.own_related_overwork_result_title, Math.round(own)) + " " + getString(OWN_TITLES[ownLevel]));
		((TextView) findViewById(R.id.overwork_own_result_msg)).setText(OWN_MSGS[ownLevel]);
		((ImageView) findViewById(R.id.overwork_own_image_item2)).setImageResource(RESULT_ICONS[workLevel]);
		((TextView) findViewById(R.id.overwork_work_result_count)).setText(
				getString(R.string.work_related_overwork_result_title, Math.round(work)) + " " + getString(WORK_TITLES[workLevel]));
		((TextView) findViewById(R.id.overwork_work_result_msg)).setText(WORK_MSGS[workLevel]);

		mQuestionText.setVisibility(View.GONE);
		mAnswerGroup.setVisibility(View.GONE);
		findViewById(R.id.overwork_pager_change_button_layout).setVisibility(View.GONE);
		findViewById(R.id.overwork_submit_answer_button_layout).setVisibility(View.GONE);
		findViewById(R.id.overwork_result_show_layout).setVisibility(View.VISIBLE);
	}

	@Override
	public void onSaveUserGllbAnswer() {
		mHandler.post(new Runnable() {
			public void run() {
				mProgressDialog.dismiss();
				showResult();
			}
		});
	}

	@Override
	public void onSaveUserGllbAnswerFailed(final Exception e) {
		mHandler.post(new Runnable() {
			public void run() {
				mProgressDialog.dismiss();
				String msg = (e != null && e.getMessage() != null) ? e.getMessage() : getString(R.string.error_answer_save_msg);
				DialogFactory.createNoListenerDialog(OverworkFromActivity.this,
						getString(R.string.error_answer_save_title), msg).create().show();
			}
		});
	}
}
