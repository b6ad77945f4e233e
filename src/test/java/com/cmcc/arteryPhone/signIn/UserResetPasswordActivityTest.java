/*
 * Checks a password reset by SMS code for a phone that already has an account. Sending a code
 * disables the send button. The test copies the code from the server and types the new password
 * twice. The action-bar confirm button then finishes the screen with the success toast. Afterwards
 * the new password logs in and the old one is refused.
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
public class UserResetPasswordActivityTest {

	@Test
	public void smsCodeResetsThePasswordFromTheActionBar() throws Exception {
		final String phone = registeredPhone("abc123");
		final UserResetPasswordActivity screen = Robolectric.buildActivity(UserResetPasswordActivity.class).setup().get();
		// The confirm control sits in the action bar's custom view, not in the content layout, so
		// it is looked up there.
		View ok = screen.getActionBar().getCustomView().findViewById(R.id.family_action_add_button);
		((EditText) screen.findViewById(R.id.reset_phone_edit)).setText(phone);
		screen.findViewById(R.id.reset_send_sms_button).performClick();
		assertFalse(screen.findViewById(R.id.reset_send_sms_button).isEnabled());
		waitFor(() -> server().lastCode(phone) != null);

		((EditText) screen.findViewById(R.id.reset_pwd_sms_id_edit)).setText(server().lastCode(phone));
		((EditText) screen.findViewById(R.id.reset_user_password_edit)).setText("new456x");
		((EditText) screen.findViewById(R.id.reset_user_password_edit_agin)).setText("new456x");
		// With the code and both matching passwords filled in, the confirm button must be enabled.
		assertTrue(ok.isEnabled());
		ok.performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(serverLogin(phone, "new456x"));
		assertFalse(serverLogin(phone, "abc123"));
	}
}
