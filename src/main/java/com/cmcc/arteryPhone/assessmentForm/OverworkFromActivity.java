/*
 * Runs the three-part overwork questionnaire on the shared base, but only once the
 * base-information page has set a preference flag. Without the flag it opens that page and closes
 * itself. Answers go to the server through saveUserGllbAnswer. When the base reports success,
 * fillResult turns parts 0 and 1 into averages from 0 to 100, scoring one work question in
 * reverse, and picks an icon, title and message for each. Part 2 is answered and submitted but not
 * scored.
 */
package com.cmcc.arteryPhone.assessmentForm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.phone.R;

import java.util.List;

/**
 * 过劳量表：三部分题目逐题作答，提交后显示个人相关过劳与工作相关过劳的得分。
 * 第一次进入时先打开基本信息页(UserAssessmentInfoEditActivity)。
 */
public class OverworkFromActivity extends QuestionnaireActivityBase {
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

	public OverworkFromActivity() {
		super(ANSWER_BUTTONS, QUESTION_TITLES, R.id.overwork_from_quesstion, R.id.overwork_answer_select_group,
				R.id.overwork_last_pager_button, R.id.overwork_next_pager_button, R.id.overwork_submit_answer_button,
				R.id.overwork_submit_answer_button_layout, R.id.overwork_pager_change_button_layout,
				R.id.overwork_result_show_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 基本信息页保存或跳过后才写入这个标记
		SharedPreferences pre = getSharedPreferences("OverworkFromActivityshared_key", Context.MODE_PRIVATE);
		// finish and return happen before setContentView, so setUp never runs and never looks up
		// views in a layout that was not set.
		if (!pre.getBoolean("OverworkFromActivityshowed_activity", false)) {
			startActivity(new Intent(this, UserAssessmentInfoEditActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.artery_overwork_from_layout);
		setTitle(R.string.overwork_select_title);
		setUp(QUESTION_LISTS);
	}

	@Override
	protected void submit(List<String> answers) {
		mSocialService.saveUserGllbAnswer(answers);
	}

	/** 一部分题目的平均分(0-100) */
	private double partScore(int part) {
		int sum = 0;
		for (int i = 0; i < mAnswers[part].length; i++) {
			// The chosen button's index picks the score: button 1 gives 100, button 5 gives 0.
			int score = ANSWER_SCORES[mAnswers[part][i]];
			// Only part 1 has a reversed question. For example, answering it with index 0 scores
			// 100 but counts as 0, and index 4 counts as 100.
			sum += (part == 1 && i == REVERSED_WORK_QUESTION) ? 100 - score : score;
		}
		// The sum is divided as a double, so fractions are kept. For example, 325 over 7 questions
		// gives 46.43, which is later shown rounded to 46.
		return (double) sum / mAnswers[part].length;
	}

	/** 个人相关过劳：低于50轻微，50-70中度，高于70严重 */
	static int ownLevel(double score) {
		// Both 50 and 70 count as moderate: 49.9 gives 0, 70.0 gives 1 and 70.1 gives 2.
		return score < 50 ? 0 : (score <= 70 ? 1 : 2);
	}

	/** 工作相关过劳：低于45轻微，45-60中度，高于60严重 */
	static int workLevel(double score) {
		// Both 45 and 60 count as moderate: 44.9 gives 0, 60.0 gives 1 and 60.5 gives 2.
		return score < 45 ? 0 : (score <= 60 ? 1 : 2);
	}

	@Override
	protected void fillResult() {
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
	}
}
