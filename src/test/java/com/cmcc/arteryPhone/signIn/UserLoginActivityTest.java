/*
 * Exercises the account-name login screen. A registered phone with its password starts standby,
 * sets the login flag and saves the name, the SHA hash and a device size of "0". An email
 * registered straight through the server logs in and is saved under the email login key. Empty
 * fields keep the button off, a wrong password shows the server's message in a dialog with no
 * screen started, and the lost-password link opens the reset screen.
 */
package com.cmcc.arteryPhone.signIn;

import static com.cmcc.arteryPhone.TestUser.*;
import static com.cmcc.arteryPhone.signIn.SignInTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.TestUser;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
	private UserLoginActivity screen;

	@Before
	public void open() throws Exception {
		server();
		screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
	}

	private void type(String name, String pwd) {
		((EditText) screen.findViewById(R.id.user_name_login_edit)).setText(name);
		((EditText) screen.findViewById(R.id.user_password_login_edit)).setText(pwd);
	}

	@Test
	public void accountAndPasswordLogInAndOpenStandby() throws Exception {
		String phone = registeredPhone("abc123");
		type(phone, "abc123");
		screen.findViewById(R.id.user_login_btn).performClick();
		assertEquals(StandbyActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertTrue(UserInfoStore.getInstance().getUserLoginSucceed(app()));
		assertEquals(phone, pref("user_session_pref", "login_name_key"));
		assertEquals(sha("abc123"), pref("user_session_pref", "login_pwd_key"));
		// As on the phone login screen, the device size is read back as the text "0" because pref
		// passes it through String.valueOf.
		assertEquals("0", pref("tag.device.key", "device.size"));
	}

	@Test
	public void anEmailLogsInAsAnEmailAccount() throws Exception {
		// The newPhone digits make the email unique for each run.
		String email = "u" + newPhone() + "@example.com";
		// The account is registered straight through the server with registType "email", and the
		// response is not checked here.
		TestUser.post("login/do_register.do", null, "user.email", email, "user.password", sha("abc123"), "registType", "email");
		type(email, "abc123");
		screen.findViewById(R.id.user_login_btn).performClick();
		assertEquals(StandbyActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		// Logging in with an email address must save "user.email" as the login kind.
		assertEquals("user.email", pref("user_session_pref", "login_login_key"));
	}

	@Test
	public void emptyFieldsKeepLoginOffAndAWrongPasswordShowsTheServerMessage() throws Exception {
		String phone = registeredPhone("abc123");
		// Before any text is typed, both fields are empty and the login button is disabled.
		assertFalse(screen.findViewById(R.id.user_login_btn).isEnabled());
		type(phone, "abc999");
		screen.findViewById(R.id.user_login_btn).performClick();
		assertEquals("密码错误", dialogMessage());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// After a failed login the lost-password link still works and opens
		// UserResetPasswordActivity.
		screen.findViewById(R.id.user_lose_pwd_text).performClick();
		assertEquals(UserResetPasswordActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
