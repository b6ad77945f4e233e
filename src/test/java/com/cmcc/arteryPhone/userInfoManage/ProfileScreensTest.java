/*
 * Exercises the profile screens reached from UserdetailActivity, with a freshly registered user
 * signed in before each test. clickRow opens list rows by adapter position, and next builds each
 * started screen from the intent it was given, so the positions here must match the adapters' row
 * order. UserInfoActivity shows edits made in its child editors only after a pause and resume. Its
 * save button uploads them, which the test confirms by reading the profile back from the server.
 * Other cases cover picking and cropping a head picture, the about and test screens, and logging
 * out.
 */
package com.cmcc.arteryPhone.userInfoManage;

import static com.cmcc.arteryPhone.userInfoManage.ProfileTestKit.clickRow;
import static com.cmcc.arteryPhone.userInfoManage.ProfileTestKit.dragTicks;
import static com.cmcc.arteryPhone.userInfoManage.ProfileTestKit.next;
import static com.cmcc.arteryPhone.TestUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.TestUser;
import com.cmcc.arteryPhone.signIn.LoginActivity;
import com.cmcc.arteryPhone.wheel.widget.RulerWheel;
import com.cmcc.phone.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The profile reached from home: details, field editors and upload, head picture, about, test, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
	/**
	 * The account of the current test; its phone and call(...) are used to compare screens and
	 * server data.
	 */
	private TestUser mUser;

	@Before
	public void registerUser() throws Exception {
		mUser = TestUser.register(TestUser.sha("abc123"));
		// Signing in on the application context lets every screen find a current user without
		// passing through LoginActivity.
		mUser.signIn(RuntimeEnvironment.getApplication());
	}

	/** The value a row of UserInfoActivity shows. */
	private static String value(Activity info, int position) {
		ListView list = (ListView) info.findViewById(R.id.user_info);
		// Asks the adapter for the row view directly, so the row need not be laid out on screen;
		// position is the adapter index, e.g. 2 for the nickname.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.info)).getText().toString();
	}

	@Test
	public void fieldsAreEditedThenUploaded() throws Exception {
		UserdetailActivity detail = Robolectric.buildActivity(UserdetailActivity.class).setup().get();
		assertEquals(mUser.phone, text(detail, R.id.user_phone));
		clickRow(detail, R.id.user_detail, 3);
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		final UserInfoActivity info = controller.get();

		clickRow(info, R.id.user_info, 2);
		NickActivity nick = next(info, NickActivity.class);
		((EditText) nick.findViewById(R.id.et_account)).setText("12345");
		// A nickname of digits only is refused with the match-error toast, and the editor stays
		// open.
		nick.findViewById(R.id.bt_save).performClick();
		assertEquals(nick.getString(R.string.userinfo_nick_match_error), ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
		((EditText) nick.findViewById(R.id.et_account)).setText(" 小明 ");
		// The padded name is accepted, and the row later shows 小明 without the spaces, so it is
		// trimmed before it is saved.
		nick.findViewById(R.id.bt_save).performClick();
		assertTrue(nick.isFinishing());

		clickRow(info, R.id.user_info, 9);
		SportActivity sport = next(info, SportActivity.class);
		// Sport row 3 is the choice the list later shows as 经常运动 and the server returns as
		// exercise "2".
		clickRow(sport, R.id.sport_menu, 3);
		sport.findViewById(R.id.bt_save).performClick();

		clickRow(info, R.id.user_info, 10);
		HistoryActivity history = next(info, HistoryActivity.class);
		clickRow(history, R.id.history_menu, 2); // "has history": the diseases appear
		// Rows 4 and 6 pick two diseases; they are shown joined by a comma and come back from the
		// server as "1,3".
		clickRow(history, R.id.history_menu, 4);
		clickRow(history, R.id.history_menu, 6);
		history.findViewById(R.id.bt_save).performClick();

		clickRow(info, R.id.user_info, 7);
		WeightActivity weight = next(info, WeightActivity.class);
		// Twenty ticks up from the ruler's starting 50 give 70, which the row shows as 70KG.
		dragTicks((RulerWheel) weight.findViewById(R.id.weight_wheel), 20);
		weight.findViewById(R.id.bt_finish).performClick();
		assertTrue(weight.isFinishing());
		// Opened from the profile, finishing the weight editor only closes it; nothing else is
		// started.
		assertNull(shadowOf(weight).getNextStartedActivity());

		// Pausing and resuming makes UserInfoActivity refresh its rows, so the editors' saved
		// values become visible.
		controller.pause().resume();
		assertEquals("小明", value(info, 2));
		assertEquals("经常运动", value(info, 9));
		assertEquals("高血压,高血脂", value(info, 10));
		assertEquals("70KG", value(info, 7));

		info.findViewById(R.id.bt_save).performClick();
		// A successful upload moves on to StandbyActivity with the upload-success toast.
		assertEquals(StandbyActivity.class.getName(), TestUser.nextStarted(info).getComponent().getClassName());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The profile is read back from the server; its fields sit in the obj object.
		JSONObject profile = new JSONObject(mUser.call("user/do_getUserInfo.do")).getJSONObject("obj");
		assertEquals("小明", profile.getString("nickName"));
		assertEquals(70, profile.getInt("weight"));
		assertEquals("2", profile.getString("exercise"));
		assertEquals("1,3", profile.getString("desease"));

		// A second, fresh screen checks that choosing "no history" clears earlier picks, leaving
		// desease an empty string after the upload.
		controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity again = controller.get();
		clickRow(again, R.id.user_info, 10);
		history = next(again, HistoryActivity.class);
		clickRow(history, R.id.history_menu, 1); // "no history": the picks are cleared
		history.findViewById(R.id.bt_save).performClick();
		controller.pause().resume();
		again.findViewById(R.id.bt_save).performClick();
		TestUser.nextStarted(again);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		profile = new JSONObject(mUser.call("user/do_getUserInfo.do")).getJSONObject("obj");
		assertEquals("", profile.getString("desease"));
	}

	/** In NATIVE graphics, as the start runs, decoding the head picture needs java.io opened to it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPictureIsCroppedAndShownAsHead() throws Exception {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// Row 12 is the head picture: it starts a GET_CONTENT picker for images and waits for its
		// result.
		clickRow(info, R.id.user_info, 12);
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		File picture = new File(info.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 400 by 200 PNG, wider than tall, so the square assertion below shows that the clip
			// step crops it.
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returns the file as the picker's result, as if the user had chosen it.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		UserHeadClipActivity clip = next(info, UserHeadClipActivity.class);
		clip.findViewById(R.id.clip_ok_button).performClick();

		UserInfoEditActivity edit = next(clip, UserInfoEditActivity.class);
		String head = edit.getIntent().getStringExtra(UserHeadClipActivity.IMAGE_DATE_KEY);
		// The clipped head is handed to the edit screen as a file path in the intent extra.
		assertTrue(new File(head).isFile());
		Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.user_head_icon_image)).getDrawable()).getBitmap();
		assertTrue(shown.getWidth() > 0);
		// Equal width and height: the head shown is square.
		assertEquals(shown.getWidth(), shown.getHeight());
		// The same path is stored in the admin info under the user's phone.
		assertEquals(head, UserInfoStore.getInstance().getUserInfo(edit, UserInfoStore.ADMIN_INFO_PREF, mUser.phone)
				.getUserHeadIconPath());
	}

	@Test
	public void aboutShowsVersionAndTestShowsServerUser() throws Exception {
		UserdetailActivity detail = Robolectric.buildActivity(UserdetailActivity.class).setup().get();
		clickRow(detail, R.id.user_detail, 5);
		// Row 5 opens About, which shows the version 1.0.
		assertEquals("1.0", text(next(detail, AboutActivity.class), R.id.info));

		clickRow(detail, R.id.user_detail, 9);
		final Test1Activity test = next(detail, Test1Activity.class);
		test.findViewById(R.id.getuserinfo).performClick();
		// The request runs asynchronously, so the result text is polled until it contains the
		// user's phone.
		TestUser.waitFor(() -> text(test, R.id.test_result).contains(mUser.phone));
	}

	@Test
	public void logoutClearsUserAndOpensLogin() {
		UserdetailActivity detail = Robolectric.buildActivity(UserdetailActivity.class).setup().get();
		// Row 7 logs out: it starts LoginActivity and finishes the detail screen.
		clickRow(detail, R.id.user_detail, 7);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());
		UserInfoStore store = UserInfoStore.getInstance();
		// Logging out clears both the current user name and the login flag.
		assertNull(store.getCurrentUserName(detail));
		assertFalse(store.getUserLoginSucceed(detail));
	}
}
