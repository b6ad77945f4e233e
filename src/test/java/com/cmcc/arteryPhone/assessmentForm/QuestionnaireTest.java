/*
 * Runs the overwork and depression questionnaires as a newly registered, signed-in user. On the
 * first overwork visit the screen detours through the base-information form. Questions are then
 * answered page by page with radio buttons, and the scored result is checked on screen. For
 * depression, the answers the server stored are checked too. The @Before hook registers over HTTP
 * and stores the user in the app, so every test starts with a server session. The last test checks
 * the score-to-level thresholds directly.
 */
package com.cmcc.arteryPhone.assessmentForm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cmcc.arteryPhone.TestUser.text;
import static com.cmcc.arteryPhone.TestUser.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cmcc.arteryPhone.TestServer;
import com.cmcc.arteryPhone.TestUser;
import com.cmcc.phone.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The overwork and depression questionnaires, with the base-information form, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
	private Context mApp;
	private TestUser mUser;

	/** A user registered on the server and signed in. */
	@Before
	public void signIn() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// The password is sent as given, unlike in FamilyTest, which sends the sha of its
		// password.
		mUser = TestUser.register("abc123");
		mUser.signIn(mApp);
	}

	@Test
	public void firstOverworkQuestionnaire_baseFormThenQuestionsPageByPageThenResult() throws Exception {
		// While the base form has not been sent, the questionnaire forwards to the form and
		// finishes itself during setup, so the intent is already recorded.
		Activity first = Robolectric.buildActivity(OverworkFromActivity.class).setup().get();
		Intent toForm = shadowOf(first).getNextStartedActivity();
		assertEquals(UserAssessmentInfoEditActivity.class.getName(), toForm.getComponent().getClassName());
		assertTrue(first.isFinishing());

		Activity form = Robolectric.buildActivity(UserAssessmentInfoEditActivity.class, toForm).setup().get();
		// Confirming uploads the form; nextStarted waits for the server's reply before the screen
		// moves on.
		form.findViewById(R.id.user_info_edit_ok_btn).performClick();
		Intent toQuestions = TestUser.nextStarted(form);
		assertEquals("用户信息上传成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(OverworkFromActivity.class.getName(), toQuestions.getComponent().getClassName());

		Activity q = Robolectric.buildActivity(OverworkFromActivity.class, toQuestions).setup().get();
		TextView question = (TextView) q.findViewById(R.id.overwork_from_quesstion);
		assertEquals("个人相关过劳\n1. 你常觉得疲劳吗？", question.getText().toString());
		q.findViewById(R.id.overwork_next_pager_button).performClick();
		// Next with no answer is refused with a toast, and the page stays on question 1.
		assertEquals("请先选择一个答案", ShadowToast.getTextOfLatestToast());
		assertTrue(question.getText().toString().startsWith("个人相关过劳\n1. "));

		// personal: all 常常 (75); work: six 有时候 (50) and the reversed last one 总是 (0); clients: 不常
		for (int i = 0; i < 19; i++) {
			// Index 0–5 are personal, 6–12 the seven work questions, 13–18 the six client ones;
			// work scores (6 × 50 + 0) / 7 = 42.86, shown as 43.
			int answer = i < 6 ? R.id.overwork_answer_button2 : i < 12 ? R.id.overwork_answer_button3
					: i == 12 ? R.id.overwork_answer_button1 : R.id.overwork_answer_button4;
			((RadioButton) q.findViewById(answer)).performClick();
			if (i == 1) { // back one page keeps the first answer, forward again keeps the second
				q.findViewById(R.id.overwork_last_pager_button).performClick();
				assertTrue(((RadioButton) q.findViewById(R.id.overwork_answer_button2)).isChecked());
				q.findViewById(R.id.overwork_next_pager_button).performClick();
				assertTrue(((RadioButton) q.findViewById(R.id.overwork_answer_button2)).isChecked());
			}
			// The submit row stays hidden on every page before the last; on the 19th answer the
			// loop does not press Next.
			if (i < 18) {
				assertEquals(View.GONE, q.findViewById(R.id.overwork_submit_answer_button_layout).getVisibility());
				q.findViewById(R.id.overwork_next_pager_button).performClick();
			}
		}
		assertTrue(question.getText().toString().startsWith("服务对象相关过劳\n6. "));
		q.findViewById(R.id.overwork_submit_answer_button).performClick();
		// Scoring waits for the server, after which the result layout replaces the question.
		waitFor(() -> q.findViewById(R.id.overwork_result_show_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, question.getVisibility());
		// 75 is over 70, level 2, so 严重 and the third own-result message; 43 is under 45, level 0,
		// so the first work message.
		assertEquals("个人相关过劳：75分 严重", text(q, R.id.overwork_own_result_count));
		assertEquals(mApp.getString(R.string.own_related_overwork_count_resultthree_msg), text(q, R.id.overwork_own_result_msg));
		assertEquals("工作相关过劳：43分 轻微", text(q, R.id.overwork_work_result_count));
		assertEquals(mApp.getString(R.string.work_related_overwork_count_resultone_msg), text(q, R.id.overwork_work_result_msg));
	}

	@Test
	public void skippingTheBaseFormOpensTheQuestionsFromThenOn() {
		Activity form = Robolectric.buildActivity(UserAssessmentInfoEditActivity.class).setup().get();
		// On this screen the action bar's add button acts as a skip: it opens the questionnaire
		// and finishes the form.
		form.getActionBar().getCustomView().findViewById(R.id.family_action_add_button).performClick();
		assertEquals(OverworkFromActivity.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());

		Activity q = Robolectric.buildActivity(OverworkFromActivity.class).setup().get();
		// Once skipped, the questionnaire no longer forwards to the form and shows question 1
		// itself.
		assertEquals(null, shadowOf(q).getNextStartedActivity());
		assertTrue(text(q, R.id.overwork_from_quesstion).startsWith("个人相关过劳\n1. "));
	}

	@Test
	public void depressionQuestionnaire_answerSubmitResult() throws Exception {
		Activity q = Robolectric.buildActivity(DejectedFromActivity.class).setup().get();
		assertTrue(text(q, R.id.assessment_from_quesstion).startsWith("1. "));
		// three 一半以上的天数 (2) and six 好几天 (1): 12
		for (int i = 0; i < 9; i++) {
			((RadioButton) q.findViewById(i < 3 ? R.id.dejected_answer_button3 : R.id.dejected_answer_button2)).performClick();
			// Eight Next clicks, then submit on the ninth page instead of Next.
			q.findViewById(i < 8 ? R.id.next_pager_button : R.id.submit_answer_button).performClick();
		}
		waitFor(() -> q.findViewById(R.id.dejected_result_show_layout).getVisibility() == View.VISIBLE);
		assertEquals("12分", text(q, R.id.dejected_own_result_count));
		// 12 lies in 10–14, level 2, whose message is item3.
		assertEquals(mApp.getString(R.string.dejected_count_result_msg_item3), text(q, R.id.dejected_own_result_msg));
		// the answers are saved under the depression questionnaire's topics
		waitFor(() -> TestServer.get().answers("yylb", mUser.obj.getInt("id")) != null);
		// Saving runs apart from scoring, so the test first waits until the server holds this
		// user's answers under topic yylb; keys run from YYLB_1 to YYLB_9.
		Map<String, String> saved = TestServer.get().answers("yylb", mUser.obj.getInt("id"));
		assertEquals(9, saved.size());
		assertEquals("一半以上的天数", saved.get("YYLB_1"));
		assertEquals("好几天", saved.get("YYLB_9"));
	}

	@Test
	public void scoresPickTheResultMessage() {
		// The own-score bounds 50 and 70 and the work-score bounds 45 and 60 are inclusive in the
		// middle level: 49.9 gives 0, 50 and 70 give 1, 70.1 gives 2.
		assertEquals(0, OverworkFromActivity.ownLevel(49.9));
		assertEquals(1, OverworkFromActivity.ownLevel(50));
		assertEquals(1, OverworkFromActivity.ownLevel(70));
		assertEquals(2, OverworkFromActivity.ownLevel(70.1));
		assertEquals(0, OverworkFromActivity.workLevel(44.9));
		assertEquals(1, OverworkFromActivity.workLevel(45));
		assertEquals(1, OverworkFromActivity.workLevel(60));
		assertEquals(2, OverworkFromActivity.workLevel(60.1));
		// Depression levels step every five points: 0–4, 5–9, 10–14, 15–19, then 20 and up,
		// checked at 20 and 27.
		int[] levels = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4 };
		int[] scores = { 0, 4, 5, 9, 10, 14, 15, 19, 20, 27 };
		for (int i = 0; i < scores.length; i++) {
			assertEquals("score " + scores[i], levels[i], DejectedFromActivity.level(scores[i]));
		}
	}
}
