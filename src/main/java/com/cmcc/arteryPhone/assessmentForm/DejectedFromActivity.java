/*
 * Supplies the depression scale's resources to the shared questionnaire base: four answer buttons,
 * no part titles and one question list. After the server confirms the submission, fillResult adds
 * up the answer indexes of the single part. It then maps the total to one of five icon and message
 * pairs.
 */
package com.cmcc.arteryPhone.assessmentForm;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.phone.R;

import java.util.List;

/**
 * 抑郁量表：逐题作答，提交后显示总分与对应的说明。
 */
public class DejectedFromActivity extends QuestionnaireActivityBase {
	private static final int[] ANSWER_BUTTONS = { R.id.dejected_answer_button1, R.id.dejected_answer_button2,
			R.id.dejected_answer_button3, R.id.dejected_answer_button4 };
	private static final int[] RESULT_MSGS = { R.string.dejected_count_result_msg_item1,
			R.string.dejected_count_result_msg_item2, R.string.dejected_count_result_msg_item3,
			R.string.dejected_count_result_msg_item4, R.string.dejected_count_result_msg_item5 };
	private static final int[] RESULT_ICONS = { R.drawable.green_dejected_icon, R.drawable.yellow_dejected_icon,
			R.drawable.yellow_dejected_icon, R.drawable.red_dejected_icon, R.drawable.red_dejected_icon };

	// 答案序号即得分0-3
	public DejectedFromActivity() {
		// Passing null part titles makes the base show each question without a heading. The view
		// ids are positional and must follow the order the base documents for mViews.
		super(ANSWER_BUTTONS, null, R.id.assessment_from_quesstion, R.id.answer_select_group, R.id.last_pager_button,
				R.id.next_pager_button, R.id.submit_answer_button, R.id.submit_answer_button_layout,
				R.id.pager_change_button_layout, R.id.dejected_result_show_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artery_dejected_from_layout);
		setTitle(R.string.dejected_select_title);
		setUp(R.array.dejected_quession_list);
	}

	@Override
	protected void submit(List<String> answers) {
		mSocialService.saveUserYylbAnswer(answers);
	}

	/** 总分0-4、5-9、10-14、15-19、20分以上依次对应五种说明 */
	static int level(int score) {
		// Worked examples: a score of 12 gives 12/5 = 2, the third message; 4 gives 0; 27 gives 5,
		// which is capped to 4, the last message.
		return Math.min(score / 5, RESULT_MSGS.length - 1);
	}

	@Override
	protected void fillResult() {
		int score = 0;
		// setUp was given a single list, so part 0 holds every question. Each stored answer index
		// is also its score.
		for (int answer : mAnswers[0]) {
			score += answer;
		}
		int level = level(score);
		((ImageView) findViewById(R.id.dejected_own_image_item)).setImageResource(RESULT_ICONS[level]);
		((TextView) findViewById(R.id.dejected_own_result_count)).setText(score + "分");
		((TextView) findViewById(R.id.dejected_own_result_msg)).setText(RESULT_MSGS[level]);
	}
}
