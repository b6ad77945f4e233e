/*
 * Checks that the start screens sign in again from a saved login. SplashActivity with the right
 * stored hash starts standby and sets the current user. With a wrong hash it shows the server's
 * password dialog, whose OK button leads to the sign-in start screen and clears the login flag. An
 * email account stays marked under the email login key. WelcomeActivity does the same with a good
 * hash, but on a bad one it starts LoginActivity and shows the error as a toast.
 */
package com.cmcc.arteryPhone.signIn;

import static com.cmcc.arteryPhone.TestUser.*;
import static com.cmcc.arteryPhone.signIn.SignInTestKit.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;

import com.cmcc.arteryPhone.SplashActivity;
import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** SplashActivity and WelcomeActivity log in again with the stored name and hash. */
@RunWith(RobolectricTestRunner.class)
public class StartAgainTest {
	private String phone;

	@Before
	public void account() throws Exception {
		phone = registeredPhone("abc123");
	}

	@Test
	public void splashLogsInWithTheStoredHashOrSendsToSignIn() throws Exception {
		storeLogin(phone, sha("abc123"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(StandbyActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertEquals(phone, UserInfoStore.getInstance().getCurrentUserName(app()));

		// Storing the hash of another password over the good one makes the splash screen's silent
		// login fail on the server.
		storeLogin(phone, sha("other99"));
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("密码错误", dialogMessage());
		// Only clicking the dialog's positive button sends the user on to the sign-in start
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(ArterySignInMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertFalse(UserInfoStore.getInstance().getUserLoginSucceed(app()));
	}

	@Test
	public void splashKeepsAnEmailLoginUnderTheEmailKey() throws Exception {
		// The local part is built from newPhone so each run registers an email not used before.
		String email = "e" + newPhone() + "@example.com";
		assertTrue(post("login/do_register.do", null, "user.email", email, "user.password", sha("abc123"),
				"user.registerSource", "android", "registType", "email")[0].contains("\"success\":true"));
		storeLogin(email, sha("abc123"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(StandbyActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// After the splash login, the saved login kind for this account is "user.email", not a
		// phone key.
		assertEquals("user.email", pref("user_session_pref", "login_login_key"));
	}

	@Test
	public void welcomeLogsInWithTheStoredHashOrSendsToLogin() throws Exception {
		storeLogin(phone, sha("abc123"));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(StandbyActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		// WelcomeActivity's success is checked through the phone held in UserInfoStore rather than
		// the current user name.
		assertEquals(phone, UserInfoStore.getInstance().getUserPhonel());

		storeLogin(phone, sha("other99"));
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		// On this path the error arrives as a toast after LoginActivity has started, so the test
		// waits for it rather than reading a dialog.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}
}
