/*
 * Drives a paged questionnaire. setUp reads each part's question array and builds an answer table
 * of the same shape filled with -1. It also wires previous, next and submit buttons around a
 * single question view and radio group. Navigation moves mIndex within mPart and carries across
 * part boundaries, and showQuestion restores the saved answer and toggles the buttons. Submit
 * turns answer indexes into the buttons' texts, calls the subclass, and holds a non-cancelable
 * progress dialog until the service callback shows either the result or an error dialog.
 */
package com.cmcc.arteryPhone.assessmentForm;

import android.os.Handler;
import android.view.View;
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
 * 过劳量表与抑郁量表共用的部分：分几部分逐题作答、翻页、提交答案文字，提交结果回调后显示结果。
 */
abstract class QuestionnaireActivityBase extends ServiceActivityBase {
	/** 题目、答案组、上一题、下一题、提交、提交按钮所在布局、翻页按钮所在布局、结果布局 */
	private final int[] mViews;
	/**
	 * Radio button ids in answer order. A button's index in this array is the value stored in
	 * mAnswers and used for scoring.
	 */
	private final int[] mAnswerButtons;
	/** 各部分的标题，null为不显示标题 */
	private final int[] mPartTitles;

	private String[][] mQuestions;
	/** 每题选中的答案序号，-1为未答 */
	protected int[][] mAnswers;
	private int mPart = 0;
	private int mIndex = 0;

	private TextView mQuestionText;
	private RadioGroup mAnswerGroup;
	private ArteryProgressbarDialog mProgressDialog;
	private Handler mHandler = new Handler();

	/**
	 * views must hold eight ids in the order listed on mViews, because every later lookup is by
	 * position.
	 */
	QuestionnaireActivityBase(int[] answerButtons, int[] partTitles, int... views) {
		mAnswerButtons = answerButtons;
		mPartTitles = partTitles;
		mViews = views;
	}

	/** 把各题答案的文字交给服务器 */
	protected abstract void submit(List<String> answers);

	/** 填写结果布局里的得分与说明 */
	protected abstract void fillResult();

	/** 布局设好后调用：读入各部分题目，接上翻页和提交按钮，显示第一题 */
	protected void setUp(int... questionLists) {
		mSocialService = new PhoneServiceUtility(this);
		// Registering this activity as the callback is what brings onSaveUserGllbAnswer or its
		// failure back after submit.
		mSocialService.setCallback(this);
		mQuestions = new String[questionLists.length][];
		mAnswers = new int[questionLists.length][];
		for (int i = 0; i < questionLists.length; i++) {
			mQuestions[i] = getResources().getStringArray(questionLists[i]);
			mAnswers[i] = new int[mQuestions[i].length];
			Arrays.fill(mAnswers[i], -1);
		}
		mQuestionText = (TextView) findViewById(mViews[0]);
		mAnswerGroup = (RadioGroup) findViewById(mViews[1]);

		findViewById(mViews[2]).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Previous stores even an unanswered choice as -1, so going back never blocks. The
				// button is disabled on the first question, so mPart never drops below 0.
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
		findViewById(mViews[3]).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Next refuses to move on until the current question has an answer.
				if (!saveAnswer()) {
					return;
				}
				if (mIndex < mQuestions[mPart].length - 1) {
					mIndex++;
				} else {
					// After the last question of a part, this moves to the first question of the
					// next part. Next is hidden on the final question, so mPart stays in range.
					mPart++;
					mIndex = 0;
				}
				showQuestion();
			}
		});
		findViewById(mViews[4]).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!saveAnswer()) {
					return;
				}
				List<String> answers = new ArrayList<String>();
				for (int[] part : mAnswers) {
					for (int answer : part) {
						// Each index selects the text of the matching radio button. The service
						// therefore receives the labels shown on screen, in part order.
						answers.add(((TextView) findViewById(mAnswerButtons[answer])).getText().toString());
					}
				}
				submit(answers);
				// The dialog is made after submit and cannot be cancelled. Only the two callbacks
				// below dismiss it.
				mProgressDialog = new ArteryProgressbarDialog(QuestionnaireActivityBase.this);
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
		for (int i = 0; i < mAnswerButtons.length; i++) {
			// When nothing is checked, getCheckedRadioButtonId returns -1, which matches no
			// button, so answer stays -1.
			if (mAnswerGroup.getCheckedRadioButtonId() == mAnswerButtons[i]) {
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
		// Example: with part titles, question 3 of a part shows the part title, a line break, then
		// "3. " followed by the text.
		mQuestionText.setText((mPartTitles == null ? "" : getString(mPartTitles[mPart]) + "\n") + (mIndex + 1) + ". "
				+ mQuestions[mPart][mIndex]);
		int answer = mAnswers[mPart][mIndex];
		if (answer >= 0) {
			mAnswerGroup.check(mAnswerButtons[answer]);
		} else {
			mAnswerGroup.clearCheck();
		}
		// Only on the final question of the final part is Next replaced by the submit layout.
		boolean last = mPart == mQuestions.length - 1 && mIndex == mQuestions[mPart].length - 1;
		findViewById(mViews[2]).setEnabled(mPart > 0 || mIndex > 0);
		findViewById(mViews[3]).setVisibility(last ? View.GONE : View.VISIBLE);
		findViewById(mViews[5]).setVisibility(last ? View.VISIBLE : View.GONE);
	}

	private void showResult() {
		fillResult();
		mQuestionText.setVisibility(View.GONE);
		mAnswerGroup.setVisibility(View.GONE);
		findViewById(mViews[6]).setVisibility(View.GONE);
		findViewById(mViews[5]).setVisibility(View.GONE);
		findViewById(mViews[7]).setVisibility(View.VISIBLE);
	}

	// 抑郁量表的提交结果也通过onSaveUserGllbAnswer回调
	@Override
	public void onSaveUserGllbAnswer() {
		// Posting to the Handler created with this activity runs the dialog and view changes on
		// that thread.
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
				// The code falls back to the resource message when the exception or its message is
				// null.
				String msg = (e != null && e.getMessage() != null) ? e.getMessage() : getString(R.string.error_answer_save_msg);
				DialogFactory.createNoListenerDialog(QuestionnaireActivityBase.this,
						getString(R.string.error_answer_save_title), msg).create().show();
			}
		});
	}
}
