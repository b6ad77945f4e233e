/*
 * Checks under Robolectric that each of the two entry screens starts its sign-in screen only after
 * the main looper's clock has run through its delay. It then builds that next screen from the
 * captured intent and checks that its key controls are shown. The @Before hook starts the shared
 * in-process server first, so any request from the screens has an address to go to.
 */
package com.cmcc.arteryPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cmcc.arteryPhone.signIn.ArterySignInMainActivity;
import com.cmcc.arteryPhone.signIn.LoginActivity;
import com.cmcc.arteryPhone.signIn.WelcomeActivity;
import com.cmcc.phone.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The two start screens with nothing stored: each opens its sign-in screen after its delay. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void server() throws Exception {
		// TestServer.get starts the server once and sets the "artery.server" property; later calls
		// return the same instance.
		TestServer.get();
	}

	@Test
	public void splashOpensTheSignInScreenWithItsButtons() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Right after setup nothing has been started yet, so the hop must come from a delayed
		// message.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Advances the paused main looper's clock by one second, which runs the delayed launch; a
		// delay longer than that would leave no intent here and fail on the next line.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ArterySignInMainActivity.class.getName(), next.getComponent().getClassName());
		Activity signIn = Robolectric.buildActivity(ArterySignInMainActivity.class, next).setup().get();
		assertShown(signIn, R.id.user_main_login_btn);
		assertShown(signIn, R.id.user_main_register_btn);
		assertShown(signIn, R.id.user_main_login_qq_btn);
	}

	@Test
	public void welcomeOpensLoginWithPhoneAndPasswordFields() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The welcome screen's launch must fire within three seconds of looper time.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertShown(login, R.id.et_phone);
		assertShown(login, R.id.ed_pw);
		assertShown(login, R.id.bt_login);
	}

	private static void assertShown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// isShown also needs every ancestor to be visible, so a control inside a hidden layout
		// fails here even if it is itself VISIBLE.
		assertNotNull(view);
		assertTrue(view.isShown());
	}
}
