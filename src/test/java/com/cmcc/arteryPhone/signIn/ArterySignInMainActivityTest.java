/*
 * Drives the sign-in start screen under Robolectric, with the test server reached through
 * SignInTestKit. Its login and register buttons start the login screen and the data-protection
 * terms screen. A QQ login with no QQ nickname property set ends in the internal-error dialog and
 * leaves the user signed out; with one set, it signs the user in under that nickname and starts
 * the gender screen. A login already saved by storeLogin makes the screen go on to standby as soon
 * as it is set up.
 */
package com.cmcc.arteryPhone.signIn;

import static com.cmcc.arteryPhone.TestUser.*;
import static com.cmcc.arteryPhone.signIn.SignInTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.userInfoManage.UserInfoGenderSelectActivity;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArterySignInMainActivityTest {

	@Before
	public void startServer() throws Exception {
		// Called only so the test server is up before any screen is built; the returned server is
		// not used here.
		server();
	}

	@Test
	public void buttonsOpenLoginAndTerms() {
		ArterySignInMainActivity screen = Robolectric.buildActivity(ArterySignInMainActivity.class).setup().get();
		screen.findViewById(R.id.user_main_login_btn).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so the assertion after
		// the second click reads that click's intent and not this one.
		assertEquals(UserLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.user_main_register_btn).performClick();
		assertEquals(PersonDataProtectionLawActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qqLoginIsCancelledWithoutAccountAndOpensStandbyWithOne() throws Exception {
		final ArterySignInMainActivity screen = Robolectric.buildActivity(ArterySignInMainActivity.class).setup().get();
		// With no nickname property the QQ path has no account to use, so the screen must show the
		// internal-error title; dialogTitle reads the latest alert dialog's title.
		System.clearProperty("qq.nickname");
		screen.findViewById(R.id.user_main_login_qq_btn).performClick();
		assertEquals(screen.getString(R.string.error_internal_title), dialogTitle());
		assertFalse(UserInfoStore.getInstance().getUserLoginSucceed(app()));

		System.setProperty("qq.nickname", "小明");
		System.setProperty("qq.gender", "男");
		try {
			screen.findViewById(R.id.user_main_login_qq_btn).performClick();
			// standby opens, then the QQ account's info is saved and the gender screen opens over it
			assertEquals(UserInfoGenderSelectActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
			assertEquals(StandbyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(screen.isFinishing());
			// Unlike the first click, this one must leave the login flag set and the QQ nickname
			// stored as the current user name.
			assertTrue(UserInfoStore.getInstance().getUserLoginSucceed(app()));
			assertEquals("小明", UserInfoStore.getInstance().getCurrentUserName(app()));
		} finally {
			// Clearing both properties in finally keeps a failed assertion from leaving a QQ
			// account visible to later tests in the same JVM.
			System.clearProperty("qq.nickname");
			System.clearProperty("qq.gender");
		}
	}

	@Test
	public void aStoredLoginSignsInAgain() throws Exception {
		String phone = registeredPhone("abc123");
		// storeLogin sets the server login time to 0, so the screen cannot treat the session as
		// live and must sign in again with the stored name and hash.
		storeLogin(phone, sha("abc123"));
		ArterySignInMainActivity screen = Robolectric.buildActivity(ArterySignInMainActivity.class).setup().get();
		assertEquals(StandbyActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}
}
