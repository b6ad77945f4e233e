package com.cmcc.arteryPhone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cmcc.arteryPhone.generic.AuthUtl;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A user registered on the back-end stand-in over HTTP (phone + SMS code), which can be stored in the app
 * the way RegistActivity stores a new account; plus the form POST, the wait for the app's background work
 * and the reading of and dragging on a screen the tests share.
 */
public final class TestUser {
	/** Numbers from 13901000000 up: clear of the fixed ones the history tests use. */
	private static final AtomicInteger SEQ = new AtomicInteger(1000000 + (int) (System.nanoTime() % 1000000));

	public final String phone;
	/** The password as sent to the server. */
	public final String pwd;
	/** The session the registration reply set. */
	public final String sid;
	/** The user object the server returned. */
	public final JSONObject obj;

	private TestUser(String phone, String pwd, String sid, JSONObject obj) {
		this.phone = phone;
		this.pwd = pwd;
		this.sid = sid;
		this.obj = obj;
	}

	/** A mainland mobile number no test has used yet. */
	public static String newPhone() {
		return String.format("139%08d", SEQ.incrementAndGet());
	}

	public static String sha(String pwd) throws Exception {
		return AuthUtl.calculateUserPassword("sha", pwd);
	}

	/** Registers a new phone number with the password as given. */
	public static TestUser register(String pwd) throws Exception {
		return register(newPhone(), pwd);
	}

	public static TestUser register(String phone, String pwd) throws Exception {
		String anon = post("login/do_sendPhoneCode.do", null, "user.phone", phone)[1];
		String[] reg = post("login/do_register.do", anon, "user.phone", phone, "user.password", pwd,
				"user.registerSource", "android", "registType", "phone", "phoneCode", TestServer.get().lastCode(phone));
		JSONObject r = new JSONObject(reg[0]);
		assertTrue(reg[0], r.getBoolean("success"));
		return new TestUser(phone, pwd, reg[1], r.getJSONObject("obj"));
	}

	/**
	 * Stores this user in the app as RegistActivity stores a new account (current user, id, phone, session,
	 * server user object) and signed in.
	 */
	public void signIn(Context app) throws Exception {
		((ArteyApp) app.getApplicationContext()).setServiceSession(sid);
		UserInfoStore store = UserInfoStore.getInstance().getUserInfo(app, UserInfoStore.ADMIN_INFO_PREF, phone);
		store.setCurrentUserName(app, phone);
		store.setUserId(obj.getInt("id"));
		store.setUserPhonel(phone);
		store.setIsDefaultMember(false);
		store.infoStore(app, UserInfoStore.ADMIN_INFO_PREF, phone);
		UserVerifySession session = UserVerifySession.create();
		session.setUserLoginKey("user.phone");
		session.setUserLoginName(phone);
		session.setUserLoginPwd(pwd);
		session.sessionStore(app);
		PushUserInfoJsonTool.pushUserInfoJson(obj, store, session, app);
		store.setUserLoginSucceed(app, true);
	}

	/** A form POST (name, value, ...) with this user's session; the reply's body. */
	public String call(String path, String... form) throws Exception {
		return post(path, sid, form)[0];
	}

	/** POSTs a form (name, value, ...) to the stand-in; returns the body and the JSESSIONID the reply sets (or the one sent). */
	public static String[] post(String path, String session, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (session != null) {
			c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		String cookie = c.getHeaderField("Set-Cookie");
		try (InputStream in = c.getInputStream()) {
			String reply = new String(in.readAllBytes(), "UTF-8");
			return new String[] { reply, cookie == null ? session : cookie.replaceAll("JSESSIONID=([^;]*).*", "$1") };
		}
	}

	/** Runs the main looper (its clock moving on) until cond holds, at most 10 s. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	/** Runs the main looper through that many seconds of its clock, a second at a time, letting background replies in. */
	public static void idleSeconds(int seconds) throws Exception {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(10);
		}
	}

	/** The next activity the screen starts, once it has started one. */
	public static Intent nextStarted(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Message of the latest alert dialog once one other than a progress dialog is showing. */
	public static String dialogMessage() throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A one-finger drag across the view by (dx, dy) pixels. */
	public static void drag(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** The text a TextView of the screen shows. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
