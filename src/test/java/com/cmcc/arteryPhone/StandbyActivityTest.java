/*
 * Tests the home screen through StandbyActivity against the TestServer back end. logIn registers a
 * fresh phone account, signs the app in and stores the phone as the account name with user level
 * 2. It also sets the server's offered APK to a version-0 file so that no update dialog gets in
 * the way, and noApk restores that after each test. Tests build the activity, wait for server
 * replies with waitFor, and check view texts, started intents, dialogs and toasts. find walks view
 * trees by the text shown, which reaches menu rows that have no ids.
 */
package com.cmcc.arteryPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cmcc.arteryPhone.TestUser.dialogMessage;
import static com.cmcc.arteryPhone.TestUser.text;
import static com.cmcc.arteryPhone.TestUser.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.arteryPhone.alarmClock.DeskClockMainActivity;
import com.cmcc.arteryPhone.assessmentForm.DejectedFromActivity;
import com.cmcc.arteryPhone.assessmentForm.OverworkFromActivity;
import com.cmcc.arteryPhone.familyMember.FamilyListActivity;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.arteryPhone.userInfoManage.UserdetailActivity;
import com.cmcc.phone.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.ArteryServer;

/** The home screen and what it opens, driven through the real StandbyActivity. */
@RunWith(RobolectricTestRunner.class)
public class StandbyActivityTest {
	private ArteryServer server;
	private Application app;
	private String phone;

	@Before
	public void logIn() throws Exception {
		server = TestServer.get();
		// Version 0 keeps the home screen from offering an update in every test except the one
		// that sets a newer APK.
		server.setApk(new File("none.apk"), 0, "0");
		app = RuntimeEnvironment.getApplication();
		// A new phone account on the server, signed in as the sign-in screens leave it; its phone as account name, VIP level.
		TestUser user = TestUser.register("pw");
		phone = user.phone;
		user.signIn(app);
		UserInfoStore store = UserInfoStore.getInstance();
		store.setUserAcnt(phone);
		// The level 2 stored here is what the first test expects to see as the member label.
		store.setUserLevel(2);
		store.infoStore(app, UserInfoStore.ADMIN_INFO_PREF, phone);
	}

	@After
	public void noApk() {
		server.setApk(new File("none.apk"), 0, "0");
	}

	/** The first view under root showing the given text. */
	private static View find(View root, String text) {
		// Depth-first and in child order; only TextViews and their subclasses are compared, and
		// null means no match anywhere under root.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	@Test
	public void homeShowsUserLevelAndThisMonthFromServerOrCache() throws Exception {
		StandbyActivity home = Robolectric.buildActivity(StandbyActivity.class).setup().get();
		// The monthly counters arrive from the server asynchronously; the assertions wait until
		// the label is filled.
		waitFor(() -> !text(home, R.id.this_month_text_laber).isEmpty());
		assertEquals(phone, text(home, R.id.standby_user_acnt));
		assertEquals("VIP会员", text(home, R.id.standy_vip_name));
		assertEquals("本月检测0次", text(home, R.id.this_month_text_laber));
		assertEquals("累计异常0次，连续异常0次", text(home, R.id.this_test_text_laber));
		assertEquals("0", text(home, R.id.tv_tal));
		assertEquals(phone, text(home, R.id.tv_name));
		assertEquals(R.drawable.icon_user,
				shadowOf(((ImageView) home.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());

		// Session gone on the server: the counters cached from the last good reply are shown.
		app.getSharedPreferences(StandbyActivity.FMTAG_DATA_KEY, 0).edit().putString("monthUseCountNum", "7").commit();
		((ArteyApp) app).setServiceSession("expired");
		StandbyActivity again = Robolectric.buildActivity(StandbyActivity.class).setup().get();
		// The cached "7" can appear only after the server has refused the expired session.
		waitFor(() -> "7".equals(text(again, R.id.tv_tal)));
		assertEquals(phone, text(again, R.id.tv_name));
	}

	@Test
	public void questionButtonsAndSideMenuItemsStartTheirScreens() throws Exception {
		StandbyActivity home = Robolectric.buildActivity(StandbyActivity.class).setup().get();
		View decor = home.getWindow().getDecorView();
		home.findViewById(R.id.standy_question_item1_button).performClick();
		assertEquals(OverworkFromActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.standy_question_item2_button).performClick();
		assertEquals(DejectedFromActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The menu text exists in the tree but stays hidden until the home button opens the menu,
		// which then hides the button itself.
		View help = find(decor, "使用帮助");
		assertFalse(help.isShown());
		home.findViewById(R.id.home_button).performClick();
		assertTrue(help.isShown());
		assertEquals(View.GONE, home.findViewById(R.id.home_button).getVisibility());

		Object[][] items = { { "使用帮助", HelpActivity.class }, { "闹钟提醒", DeskClockMainActivity.class },
				{ "家庭成员", FamilyListActivity.class }, { "设置", SetupActivity.class },
				{ phone, UserdetailActivity.class } };
		for (Object[] item : items) {
			View v = find(decor, (String) item[0]);
			// && binds tighter than ||: the loop climbs until the parent is a ViewGroup whose id
			// is layout_left_menu or layout_info, so v is the clickable row.
			while (!(v.getParent() instanceof ViewGroup) || ((View) v.getParent()).getId() != R.id.layout_left_menu
					&& ((View) v.getParent()).getId() != R.id.layout_info) {
				v = (View) v.getParent();
			}
			v.performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
		}

		// Back closes the open menu instead of counting toward exit.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(help.isShown());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_button).getVisibility());
		assertFalse(home.isFinishing());
	}

	@Test
	public void newsPagerPagesThroughThePictures() throws Exception {
		StandbyActivity home = Robolectric.buildActivity(StandbyActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager_layout);
		int[] pictures = { R.drawable.standby_device_item_01, R.drawable.standby_device_item_02,
				R.drawable.standby_question_item1, R.drawable.standby_question_item2, R.drawable.standby_device_item_01 };
		for (int page = 0; page < pictures.length; page++) {
			pager.setCurrentItem(page, false);
			ShadowLooper.idleMainLooper();
			boolean shown = false;
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView image = (ImageView) pager.getChildAt(i);
				// A page counts as shown when a child sits at the pager's scroll offset and was
				// created from the expected drawable.
				shown |= image.getLeft() == pager.getScrollX()
						&& shadowOf(image.getDrawable()).getCreatedFromResId() == pictures[page];
			}
			assertTrue("page " + page, shown);
		}
	}

	@Test
	public void newerVersionOnServerIsOfferedDownloadedAndInstalled() throws Exception {
		File apk = File.createTempFile("artery", ".apk");
		// The bytes begin with the ZIP signature PK 3 4, followed by one more byte.
		Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4, 42 });
		server.setApk(apk, 2, "2.0");
		Robolectric.buildActivity(StandbyActivity.class).setup();
		assertEquals("发现新版本，是否立即下载更新？", dialogMessage());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background; the install intent appears on the application once
		// it has finished.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// ISO-8859-1 maps each byte to one char, so equal strings mean the installed file is byte
		// for byte the served one.
		assertEquals(new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1"),
				new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "ISO-8859-1"));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		StandbyActivity home = Robolectric.buildActivity(StandbyActivity.class).setup().get();
		// Both presses come with no clock advance between them, well within the two seconds.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
