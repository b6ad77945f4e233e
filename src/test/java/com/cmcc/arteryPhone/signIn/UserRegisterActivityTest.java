/*
 * Drives the registration screens under Robolectric. Each test first passes the terms screen,
 * which must start UserRegisterActivity and finish itself, and then fills in the account and
 * password fields. One case registers a phone number, goes to UserRegisterPhoneVerifyActivity,
 * reads the SMS code from the object server() returns, checks the resend cooldown and ends in the
 * gender-select wizard with the hashed password stored. The other case marks an already registered
 * phone with the error icon, then registers an email, which goes straight to the wizard without a
 * code.
 */
package com.cmcc.arteryPhone.signIn;

import static com.cmcc.arteryPhone.TestUser.*;
import static com.cmcc.arteryPhone.signIn.SignInTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.cmcc.arteryPhone.userInfoManage.UserInfoGenderSelectActivity;
import com.cmcc.phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old registration: terms, account + password, then the SMS code for a phone. */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {
	/**
	 * Built from the exact intent the terms screen started, so whatever that intent carries
	 * reaches the registration screen.
	 */
	private UserRegisterActivity screen;

	@Before
	public void open() throws Exception {
		server();
		PersonDataProtectionLawActivity terms = Robolectric.buildActivity(PersonDataProtectionLawActivity.class).setup().get();
		terms.findViewById(R.id.pdpl_button).performClick();
		Intent next = shadowOf(terms).getNextStartedActivity();
		assertEquals(UserRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(terms.isFinishing());
		screen = Robolectric.buildActivity(UserRegisterActivity.class, next).setup().get();
	}

	/** Types the account and leaves the field, then waits for the availability icon. */
	private void enterAccount(String acnt, final int icon) throws Exception {
		final EditText edit = (EditText) screen.findViewById(R.id.register_user_acnt_edit);
		edit.setText(acnt);
		// setText alone does not start the availability check. Calling the focus listener with
		// false imitates leaving the field, which starts it.
		edit.getOnFocusChangeListener().onFocusChange(edit, false);
		// An icon of 0 means no icon is awaited, so the method returns at once instead of waiting
		// for a background that may never be set.
		if (icon != 0) {
			waitFor(() -> {
				Drawable d = screen.findViewById(R.id.check_user_acnt_img).getBackground();
				// Compares the resource id the drawable was created from, because two Drawable
				// objects for the same icon are separate instances.
				return d != null && shadowOf(d).getCreatedFromResId() == icon;
			});
		}
	}

	@Test
	public void phoneRegistersWithTheSmsCodeAndItsPasswordLogsIn() throws Exception {
		final String phone = newPhone();
		enterAccount(phone, R.drawable.icon_check_info_right);
		((EditText) screen.findViewById(R.id.register_user_password_edit)).setText("abc1234");
		// The eye button makes the password readable: the expected input type is the text class
		// OR-ed with the visible-password variation.
		screen.findViewById(R.id.register_user_password_look).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) screen.findViewById(R.id.register_user_password_edit)).getInputType());
		screen.findViewById(R.id.user_register_button).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserRegisterPhoneVerifyActivity.class.getName(), next.getComponent().getClassName());

		final UserRegisterPhoneVerifyActivity verify = Robolectric.buildActivity(UserRegisterPhoneVerifyActivity.class, next).setup().get();
		waitFor(() -> server().lastCode(phone) != null);
		final String first = server().lastCode(phone);
		// Moving the clock 62 s ahead ends the one-minute cooldown, so the button is enabled for
		// this click; the click must then disable it again.
		idleSeconds(62); // the minute is over: a resend turns the button off again
		verify.findViewById(R.id.user_send_sms_button).performClick();
		assertFalse(verify.findViewById(R.id.user_send_sms_button).isEnabled());
		// Waiting for a code that differs from the first proves the resend produced a new code on
		// the server.
		waitFor(() -> !first.equals(server().lastCode(phone)));
		((EditText) verify.findViewById(R.id.register_sms_id_edit)).setText(server().lastCode(phone));
		verify.findViewById(R.id.user_register_button).performClick();
		Intent wizard = nextStarted(verify);
		assertEquals(UserInfoGenderSelectActivity.class.getName(), wizard.getComponent().getClassName());
		assertEquals("RegisterActivity", wizard.getStringExtra("intent_from"));
		// The stored password is its sha() hash under login_pwd_key, not the typed text.
		assertEquals(sha("abc1234"), pref("user_session_pref", "login_pwd_key"));
		assertTrue(serverLogin(phone, "abc1234"));
	}

	@Test
	public void aTakenPhoneIsMarkedAndAnEmailRegistersWithoutCode() throws Exception {
		// registeredPhone creates the account beforehand, so the check must show the error icon.
		enterAccount(registeredPhone("abc123"), R.drawable.icon_check_info_error);

		String email = "u" + newPhone() + "@example.com";
		// The icon wait is skipped here; the last assertion shows the icon is left invisible for
		// an email.
		enterAccount(email, 0);
		((EditText) screen.findViewById(R.id.register_user_password_edit)).setText("abc1234");
		screen.findViewById(R.id.user_register_button).performClick();
		// An email registers without the verify screen: the next started screen is the wizard
		// itself.
		Intent wizard = nextStarted(screen);
		assertEquals(UserInfoGenderSelectActivity.class.getName(), wizard.getComponent().getClassName());
		assertEquals(email, pref("user_session_pref", "login_name_key"));
		assertTrue(serverLogin(email, "abc1234"));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.check_user_acnt_img).getVisibility());
	}
}
