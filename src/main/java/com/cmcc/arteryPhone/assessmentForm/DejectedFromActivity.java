package com.cmcc.arteryPhone.assessmentForm;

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
 * 抑郁量表：逐题作答，提交后显示总分与对应的说明。
 */
public class DejectedFromActivity extends ServiceActivityBase {
	private static final int[] ANSWER_BUTTONS = { R.id.dejected_answer_button1, R.id.dejected_answer_button2,
			R.id.dejected_answer_button3, R.id.dejected_answer_button4 };
	private static final int[] RESULT_MSGS = { R.string.dejected_count_result_msg_item1,
			R.string.dejected_count_result_msg_item2, R.string.dejected_count_result_msg_item3,
			R.string.dejected_count_result_msg_item4, R.string.dejected_count_result_msg_item5 };
	private static final int[] RESULT_ICONS = { R.drawable.green_dejected_icon, R.drawable.yellow_dejected_icon,
			R.drawable.yellow_dejected_icon, R.drawable.red_dejected_icon, R.drawable.red_dejected_icon };

	private String[] mQuestions;
	/** 每题选中的答案序号(即得分0-3)，-1为未答 */
	private int[] mAnswers;
	private int mIndex = 0;

	private TextView mQuestionText;
	private RadioGroup mAnswerGroup;
	private PhoneServiceUtility mPhoneService;
	private ArteryProgressbarDialog mProgressDialog;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artery_dejected_from_layout);
		setTitle(R.string.dejected_select_title);
		mPhoneService = new PhoneServiceUtility(this);
		mPhoneService.setCallback(this);

		mQuestions = getResources().getStringArray(R.array.dejected_quession_list);
		mAnswers = new int[mQuestions.length];
		Arrays.fill(mAnswers, -1);
		mQuestionText = (TextView) findViewById(R.id.assessment_from_quesstion);
		mAnswerGroup = (RadioGroup) findViewById(R.id.answer_select_group);

		findViewById(R.id.last_pager_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAnswer();
				mIndex--;
				showQuestion();
			}
		});
		findViewById(R.id.next_pager_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (saveAnswer()) {
					mIndex++;
					showQuestion();
				}
			}
		});
		findViewById(R.id.submit_answer_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!saveAnswer()) {
					return;
				}
				List<String> answers = new ArrayList<String>();
				for (int answer : mAnswers) {
					answers.add(((TextView) findViewById(ANSWER_BUTTONS[answer])).getText().toString());
				}
				mPhoneService.saveUserYylbAnswer(answers);
				mProgressDialog = new ArteryProgressbarDialog(DejectedFromActivity.this);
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
		mAnswers[mIndex] = answer;
		if (answer < 0) {
			Toast.makeText(this, "请先选择一个答案", Toast.LENGTH_SHORT).show();
		}
		return answer >= 0;
	}

	private void showQuestion() {
		mQuestionText.setText((mIndex + 1) + ". " + mQuestions[mIndex]);
		if (mAnswers[mIndex] >= 0) {
			mAnswerGroup.check(ANSWER_BUTTONS[mAnswers[mIndex]]);
		} else {
			mAnswerGroup.clearCheck();
		}
		boolean last = mIndex == mQuestions.length - 1;
		findViewById(R.id.last_pager_button).setEnabled(mIndex > 0);
		findViewById(R.id.next_pager_button).setVisibility(last ? View.GONE : View.VISIBLE);
		findViewById(R.id.submit_answer_button_layout).setVisibility(last ? View.VISIBLE : View.GONE);
	}

	/** 总分0-4、5-9、10-14、15-19、20分以上依次对应五种说明 */
	static int level(int score) {
		return Math.min(score / 5, RESULT_MSGS.length - 1);
	}

	private void showResult() {
		int score = 0;
		for (int answer : mAnswers) {
			score += answer;
		}
		int level = level(score);
		((ImageView) findViewById(R.id.dejected_own_image_item)).setImageResource(RESULT_ICONS[level]);
		((TextView) findViewById(R.id.dejected_own_result_count)).setText(score + "分");
		((TextView) findViewById(R.id.dejected_own_result_msg)).setText(RESULT_MSGS[level]);

		mQuestionText.setVisibility(View.GONE);
		mAnswerGroup.setVisibility(View.GONE);
		findViewById(R.id.pager_change_button_layout).setVisibility(View.GONE);
		findViewById(R.id.submit_answer_button_layout).setVisibility(View.GONE);
		findViewById(R.id.dejected_result_show_layout).setVisibility(View.VISIBLE);
	}

	// 抑郁量表的提交结果也通过onSaveUserGllbAnswer回调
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
				DialogFactory.createNoListenerDialog(DejectedFromActivity.this,
						getString(R.string.error_answer_save_title), msg).create().show();
			}
		});
	}
}
