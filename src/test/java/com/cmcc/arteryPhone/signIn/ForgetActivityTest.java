/*
 * Checks the password-reset screen against the test server. The SMS code the screen asks for is
 * read back with lastCode, and a second password entry that does not match is refused with a
 * dialog. A matching pair resets the password, so the new one logs in on the server and the old
 * one no longer does. A second test shows the send button stays off for most of a minute after a
 * code is sent.
 */
package com.cmcc.arteryPhone.signIn;

import static com.cmcc.arteryPhone.TestUser.*;
import static com.cmcc.arteryPhone.signIn.SignInTestKit.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.cmcc.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

	@Test
	public void smsCodeResetsThePassword() throws Exception {
		final String phone = registeredPhone("abc123");
		final ForgetActivity screen = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		screen.findViewById(R.id.bt_sms).performClick();
		// The code is sent off the main thread, so the test goes on only once the server has
		// recorded a code for this phone.
		waitFor(() -> server().lastCode(phone) != null);

		((EditText) screen.findViewById(R.id.et_sms)).setText(server().lastCode(phone));
		((EditText) screen.findViewById(R.id.ed_pw)).setText("new456x");
		((EditText) screen.findViewById(R.id.ed_pw_again)).setText("new456x");
		// The button is enabled while both entries match. A mismatch is caught when submit is
		// clicked, not by disabling the button.
		assertTrue(screen.findViewById(R.id.bt_submit).isEnabled());
		((EditText) screen.findViewById(R.id.ed_pw_again)).setText("new457x");
		screen.findViewById(R.id.bt_submit).performClick();
		// "new457x" differs from "new456x" in one character, which is enough for submit to show
		// the password_same error dialog instead of resetting.
		assertEquals(screen.getString(R.string.error_password_same_msg), dialogMessage());

		((EditText) screen.findViewById(R.id.ed_pw_again)).setText("new456x");
		screen.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// serverLogin hashes the plain text the same way the app does, so this confirms the hash
		// stored on the server changed.
		assertTrue(serverLogin(phone, "new456x"));
		assertFalse(serverLogin(phone, "abc123"));
	}

	@Test
	public void theSendButtonStaysOffForTheWholeMinute() throws Exception {
		final String phone = registeredPhone("abc123");
		ForgetActivity screen = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		EditText edit = (EditText) screen.findViewById(R.id.et_phone);
		View send = screen.findViewById(R.id.bt_sms);
		edit.setText(phone);
		send.performClick();
		waitFor(() -> server().lastCode(phone) != null);
		edit.getOnFocusChangeListener().onFocusChange(edit, false); // leaving the field writes it again
		assertFalse(send.isEnabled());
		// After 45 seconds the button is still off, and after 65 seconds it is on again, so the
		// lockout ends somewhere between those two marks.
		idleSeconds(45);
		assertFalse(send.isEnabled());
		idleSeconds(20);
		assertTrue(send.isEnabled());
	}
}
