/*
 * Runs both profile wizards for a freshly registered, signed-in user and checks what reaches the
 * server. The new wizard goes through gender, birthday, height and weight, with wheels and rulers
 * dragged by whole items or ticks. Its finish button uploads and opens StandbyActivity. The old
 * wizard's screens are built one at a time and end in UserInfoEditActivity, where rows are changed
 * through wheel popups before its OK button uploads. Each expected value is a screen's default
 * plus the drag distance.
 */
package com.cmcc.arteryPhone.userInfoManage;

import static org.junit.Assert.assertEquals;
import static com.cmcc.arteryPhone.userInfoManage.ProfileTestKit.dragItems;
import static com.cmcc.arteryPhone.userInfoManage.ProfileTestKit.dragTicks;
import static com.cmcc.arteryPhone.userInfoManage.ProfileTestKit.next;
import static com.cmcc.arteryPhone.TestUser.text;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.TestUser;
import com.cmcc.arteryPhone.wheel.widget.RulerWheel;
import com.cmcc.arteryPhone.wheel.widget.WheelView;
import com.cmcc.phone.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two sign-up wizards, started as registration leaves them, through to the uploaded profile. */
@RunWith(RobolectricTestRunner.class)
public class SignUpWizardTest {
	private TestUser mUser;

	@Before
	public void registerUser() throws Exception {
		mUser = TestUser.register(TestUser.sha("abc123"));
		mUser.signIn(RuntimeEnvironment.getApplication());
	}

	/** The value shown in a row of UserInfoEditActivity. */
	private static Object info(ListView rows, int position) {
		// Each row of the edit list is a map, and its info entry holds the text the row shows.
		return ((java.util.Map<?, ?>) rows.getItemAtPosition(position)).get("info");
	}

	@Test
	public void newWizardUploadsProfileAndOpensHome() throws Exception {
		GenderActivity gender = Robolectric.buildActivity(GenderActivity.class).setup().get();
		gender.findViewById(R.id.iv_female).performClick();
		// Choosing female shows 女; the server later returns sex 2 for it.
		assertEquals("女", text(gender, R.id.tx_sex));
		gender.findViewById(R.id.bt_next).performClick();

		BirthdayActivity birthday = next(gender, BirthdayActivity.class);
		// The birthday starts at its default 1985-06-01.
		assertEquals("1985-06-01", text(birthday, R.id.tx_date));
		dragItems((WheelView) birthday.findViewById(R.id.year_wheel), 5);
		// Five items up the year wheel turn 1985 into 1990. Seven items back on the month wheel
		// wrap from June round to November, giving 1990-11-01.
		dragItems((WheelView) birthday.findViewById(R.id.month_wheel), -7);
		assertEquals("1990-11-01", text(birthday, R.id.tx_date));
		birthday.findViewById(R.id.bt_next).performClick();

		HeightActivity height = next(birthday, HeightActivity.class);
		// Seven ticks from the default 165 give 172.
		dragTicks((RulerWheel) height.findViewById(R.id.height_wheel), 7);
		assertEquals("172", text(height, R.id.tx_height));
		height.findViewById(R.id.bt_next).performClick();

		final WeightActivity weight = next(height, WeightActivity.class);
		// As the wizard's last step, the weight button carries the finish label 完成.
		assertEquals("完成", text(weight, R.id.bt_finish));
		// Fifteen ticks from the default 50 give 65.
		dragTicks((RulerWheel) weight.findViewById(R.id.weight_wheel), 15);
		assertEquals("65", text(weight, R.id.tx_weight));
		weight.findViewById(R.id.bt_finish).performClick();
		// Finishing uploads the profile and opens StandbyActivity.
		assertEquals(StandbyActivity.class.getName(), TestUser.nextStarted(weight).getComponent().getClassName());

		JSONObject profile = new JSONObject(mUser.call("user/do_getUserInfo.do")).getJSONObject("obj");
		assertEquals(2, profile.getInt("sex"));
		assertEquals("1990-11-01", profile.getString("birthdayStr"));
		assertEquals(172, profile.getInt("height"));
		assertEquals(65, profile.getInt("weight"));
	}

	@Test
	public void oldWizardEndsInEditScreenThatUploads() throws Exception {
		UserInfoGenderSelectActivity gender = Robolectric.buildActivity(UserInfoGenderSelectActivity.class).setup().get();
		gender.findViewById(R.id.gender_select_wen_icon).performClick();
		gender.findViewById(R.id.gender_select_next_btn).performClick();
		// The gender screen goes straight on to height, so the birthday screen below is built on
		// its own, without an intent.
		next(gender, UserInfoHeightSelectActivity.class);

		UserInfoBirthdaySelectActivity year = Robolectric.buildActivity(UserInfoBirthdaySelectActivity.class).setup().get();
		dragItems((WheelView) year.findViewById(R.id.year_select_wheel_view), 5);
		year.findViewById(R.id.birthday_select_next_btn).performClick();
		UserInfoHeightSelectActivity height = next(year, UserInfoHeightSelectActivity.class);

		// Three items from the default 165 give 168, shown later as 168厘米.
		dragItems((WheelView) height.findViewById(R.id.height_select_wheel_view), 3);
		height.findViewById(R.id.height_select_next_btn).performClick();
		UserInfoWeightSelectActivity weight = next(height, UserInfoWeightSelectActivity.class);
		dragItems((WheelView) weight.findViewById(R.id.weight_select_wheel_view), 4);
		weight.findViewById(R.id.weight_select_next_btn).performClick();

		final UserInfoEditActivity edit = next(weight, UserInfoEditActivity.class);
		ListView rows = (ListView) edit.findViewById(R.id.userinfo_edit_listview);
		assertEquals("女", info(rows, 0));
		// The old birthday screen picks only a year: five items up from 1985 shows 1990.
		assertEquals("1990", info(rows, 1));
		assertEquals("168厘米", info(rows, 2));

		// the weight row opens its wheel popup; two items up and OK keeps 62 kg
		rows.performItemClick(null, 3, 3);
		// The popup is not among the activity's views, so it is taken as the latest popup window
		// from the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		dragItems((WheelView) popup.getContentView().findViewById(R.id.wheelview_select_item_1), 2);
		popup.getContentView().findViewById(R.id.edit_popupwindow_ok_btn).performClick();
		// The row changes only after the popup's OK, so the test polls until it reads 62公斤.
		TestUser.waitFor(() -> "62公斤".equals(info(rows, 3)));
		// the birthday row's popup starts at its default, 1 January 1985
		rows.performItemClick(null, 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.edit_popupwindow_ok_btn).performClick();
		TestUser.waitFor(() -> "1985-01-01".equals(info(rows, 1)));

		// OK uploads the edited values and opens StandbyActivity, and the server must then return
		// sex 2, height 168 and weight 62.
		edit.findViewById(R.id.user_info_edit_ok_btn).performClick();
		assertEquals(StandbyActivity.class.getName(), TestUser.nextStarted(edit).getComponent().getClassName());
		JSONObject profile = new JSONObject(mUser.call("user/do_getUserInfo.do")).getJSONObject("obj");
		assertEquals(2, profile.getInt("sex"));
		assertEquals(168, profile.getInt("height"));
		assertEquals(62, profile.getInt("weight"));
	}
}
