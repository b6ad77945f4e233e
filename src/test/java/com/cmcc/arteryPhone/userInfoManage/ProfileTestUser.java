package com.cmcc.arteryPhone.userInfoManage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.arteryPhone.ArteyApp;
import com.cmcc.arteryPhone.PushUserInfoJsonTool;
import com.cmcc.arteryPhone.TestServer;
import com.cmcc.arteryPhone.generic.AuthUtl;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.arteryPhone.wheel.widget.RulerWheel;
import com.cmcc.arteryPhone.wheel.widget.WheelView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import server.ArteryServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user registered on the stub server over HTTP and then stored in the app the way RegistActivity
 * stores a new account (current user, id, phone, session, server user object); plus the small
 * driving aids the profile tests share.
 */
final class ProfileTestUser {
	final String phone;
	final String sid;

	private ProfileTestUser(String phone, String sid) {
		this.phone = phone;
		this.sid = sid;
	}

	static ProfileTestUser register(Context app) throws Exception {
		ArteryServer server = TestServer.get();
		String phone = String.format("139%08d", (System.nanoTime() / 1000) % 100000000L);
		post("login/do_sendPhoneCode.do", "user.phone=" + phone, null);
		String pwd = AuthUtl.calculateUserPassword("sha", "abc123");
		HttpURLConnection c = open("login/do_register.do", "user.phone=" + phone + "&user.password=" + pwd
				+ "&user.registerSource=android&registType=phone&phoneCode=" + server.lastCode(phone), null);
		JSONObject obj = new JSONObject(read(c)).getJSONObject("obj");
		String sid = c.getHeaderField("Set-Cookie").replaceFirst("JSESSIONID=([^;]*).*", "$1");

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
		return new ProfileTestUser(phone, sid);
	}

	/** The user object the server returns for this user now. */
	JSONObject serverProfile() throws Exception {
		return new JSONObject(post("user/do_getUserInfo.do", "", sid)).getJSONObject("obj");
	}

	private static String post(String path, String form, String sid) throws Exception {
		return read(open(path, form, sid));
	}

	private static HttpURLConnection open(String path, String form, String sid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (sid != null) {
			c.setRequestProperty("Cookie", "JSESSIONID=" + sid);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until the condition holds (background server calls), at most 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** A one-finger drag across the view by (dx, dy) pixels. */
	static void drag(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Checks that the screen started the expected one and starts it with that intent. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void clickRow(Activity a, int listId, int position) {
		((ListView) a.findViewById(listId)).performItemClick(null, position, position);
	}

	/** Drags the wheel by whole items; positive shows later items. */
	static void dragItems(WheelView wheel, int items) {
		wheel.measure(0, 0); // five items tall
		drag(wheel, 0, -items * wheel.getMeasuredHeight() / 5f);
	}

	/** Drags the ruler (ticks 10dp apart in the layouts) by whole ticks; positive raises the value. */
	static void dragTicks(RulerWheel ruler, int ticks) {
		drag(ruler, -ticks * 10 * ruler.getResources().getDisplayMetrics().density, 0);
	}
}
