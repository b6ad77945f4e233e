/*
 * Exercises the phone-and-password login screen. A correct password shows in clear when the
 * show-password box is ticked, then starts standby, finishes the screen and saves the name, the
 * SHA hash and a device size of "0" in preferences. An empty password keeps login disabled. An
 * all-digit password is refused locally with a toast, and a wrong one gets the server's message in
 * a dialog with no screen started. Two links open the forgot-password and register screens.
 */
package com.cmcc.arteryPhone.signIn;

import static com.cmcc.arteryPhone.TestUser.*;
import static com.cmcc.arteryPhone.signIn.SignInTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity screen;

	@Before
	public void open() throws Exception {
		server();
		screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(String phone, String pwd) {
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.ed_pw)).setText(pwd);
	}

	@Test
	public void phoneAndPasswordLogInAndOpenStandby() throws Exception {
		String phone = registeredPhone("abc123");
		type(phone, "abc123");
		CheckBox show = (CheckBox) screen.findViewById(R.id.showpw);
		// One click switches the password field from hidden to visible text, which the input-type
		// check below confirms.
		show.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) screen.findViewById(R.id.ed_pw)).getInputType());
		screen.findViewById(R.id.bt_login).performClick();

		Intent next = nextStarted(screen);
		assertEquals(StandbyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertTrue(UserInfoStore.getInstance().getUserLoginSucceed(app()));
		assertEquals(phone, pref("user_session_pref", "login_name_key"));
		assertEquals(sha("abc123"), pref("user_session_pref", "login_pwd_key"));
		// pref wraps the stored value with String.valueOf, so a stored number 0 compares equal to
		// "0". A missing key would come back as "null".
		assertEquals("0", pref("tag.device.key", "device.size"));
	}

	@Test
	public void badInputIsRefusedOnTheScreenAndAWrongPasswordByTheServer() throws Exception {
		String phone = registeredPhone("abc123");
		Button login = (Button) screen.findViewById(R.id.bt_login);
		type(phone, "");
		assertFalse(login.isEnabled());

		// "123456" fails the screen's own password pattern and only raises the
		// password_match_error toast, while "abc999" below passes that pattern and is refused by
		// the server.
		type(phone, "123456");
		login.performClick();
		assertEquals(screen.getString(R.string.password_match_error), ShadowToast.getTextOfLatestToast());

		type(phone, "abc999");
		login.performClick();
		assertEquals("密码错误", dialogMessage());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Checking on the server too shows the wrong password was not taken over as the account's
		// password.
		assertFalse(serverLogin(phone, "abc999"));
	}

	@Test
	public void linksOpenForgetAndRegister() {
		screen.findViewById(R.id.tv_forgot).performClick();
		assertEquals(ForgetActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.bt_regedit).performClick();
		assertEquals(RegistActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
