/*
 * Covers registration by phone and SMS code. A new number passes the phone check, gets a code and
 * locks the send button. With the code and a password it registers, starts GenderActivity tagged
 * as coming from registration, and stores the login name and SHA hash. The server then accepts the
 * plain password. A number already registered gets the phone_check_exist toast and no code, and a
 * wrong code is refused by the server's dialog, leaving the user signed out.
 */
package com.cmcc.arteryPhone.signIn;

import static com.cmcc.arteryPhone.TestUser.*;
import static com.cmcc.arteryPhone.signIn.SignInTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.cmcc.arteryPhone.userInfoManage.GenderActivity;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
	private RegistActivity screen;

	@Before
	public void open() throws Exception {
		server();
		screen = Robolectric.buildActivity(RegistActivity.class).setup().get();
	}

	/**
	 * Looks each field up on the current screen, so id must name an EditText in its layout or the
	 * cast fails.
	 */
	private void set(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void phoneAndSmsCodeRegisterAndOpenTheWizard() throws Exception {
		// newPhone supplies a number not yet registered, which the success path needs to pass the
		// phone check.
		final String phone = newPhone();
		set(R.id.et_phone, phone);
		assertTrue(screen.findViewById(R.id.bt_sms).isEnabled());
		screen.findViewById(R.id.bt_sms).performClick();
		waitFor(() -> server().lastCode(phone) != null);
		// The success toast arrives after the phone check, so the test waits for it as well as for
		// the code.
		waitFor(() -> screen.getString(R.string.phone_check_success).equals(ShadowToast.getTextOfLatestToast()));
		EditText edit = (EditText) screen.findViewById(R.id.et_phone);
		edit.getOnFocusChangeListener().onFocusChange(edit, false); // leaving the field writes it again
		// Once the code is sent and focus has left the field, the send button stays off.
		assertFalse(screen.findViewById(R.id.bt_sms).isEnabled());

		set(R.id.et_sms, server().lastCode(phone));
		set(R.id.ed_pw, "abc123");
		screen.findViewById(R.id.showpw).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) screen.findViewById(R.id.ed_pw)).getInputType());
		screen.findViewById(R.id.bt_regest).performClick();

		Intent next = nextStarted(screen);
		assertEquals(GenderActivity.class.getName(), next.getComponent().getClassName());
		// The extra tells GenderActivity the flow came from registration, using the value
		// "RegisterActivity".
		assertEquals("RegisterActivity", next.getStringExtra("intent_from"));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UserInfoStore.getInstance().getUserLoginSucceed(app()));
		assertEquals(phone, pref("user_session_pref", "login_name_key"));
		assertEquals(sha("abc123"), pref("user_session_pref", "login_pwd_key"));
		assertTrue(serverLogin(phone, "abc123"));
	}

	@Test
	public void aRegisteredPhoneAndAWrongCodeAreRefused() throws Exception {
		String taken = registeredPhone("abc123");
		set(R.id.et_phone, taken);
		screen.findViewById(R.id.bt_sms).performClick();
		waitFor(() -> screen.getString(R.string.phone_check_exist).equals(ShadowToast.getTextOfLatestToast()));
		// A refused number must get no code at all, so lastCode stays null.
		assertNull(server().lastCode(taken));

		final String phone = newPhone();
		set(R.id.et_phone, phone);
		screen.findViewById(R.id.bt_sms).performClick();
		waitFor(() -> server().lastCode(phone) != null);
		String code = server().lastCode(phone);
		set(R.id.et_sms, code.equals("000000") ? "111111" : "000000");
		set(R.id.ed_pw, "abc123");
		screen.findViewById(R.id.bt_regest).performClick();
		assertEquals("验证码错误或已过期", dialogMessage());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// A refused registration must not set the login flag.
		assertFalse(UserInfoStore.getInstance().getUserLoginSucceed(app()));
	}
}
