package com.cmcc.arteryPhone.signIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cmcc.arteryPhone.TestServer;
import com.cmcc.arteryPhone.generic.AuthUtl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ArteryServer;

/** Shared steps of the sign-in tests: accounts on the stand-in server and waiting for the app. */
final class SignInTestKit {
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 1000000));

	static ArteryServer server() throws Exception {
		return TestServer.get();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A mainland mobile number no test has used yet. */
	static String newPhone() {
		return String.format("139%08d", SEQ.incrementAndGet());
	}

	static String sha(String pwd) throws Exception {
		return AuthUtl.calculateUserPassword("sha", pwd);
	}

	/** POSTs a form to the server, returns the JSON reply. */
	static JSONObject post(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) body.write(b, 0, n);
		}
		return new JSONObject(body.toString("UTF-8"));
	}

	/** An account registered on the server with phone + SMS code, password sent as SHA. */
	static String registeredPhone(String pwd) throws Exception {
		String phone = newPhone();
		post("login/do_sendPhoneCode.do", "user.phone", phone);
		JSONObject r = post("login/do_register.do", "user.phone", phone, "user.password", sha(pwd),
				"registType", "phone", "phoneCode", server().lastCode(phone));
		assertTrue(r.toString(), r.getBoolean("success"));
		return phone;
	}

	static boolean serverLogin(String name, String pwd) throws Exception {
		return post("login/do_login.do", "loginName", name, "password", sha(pwd)).getBoolean("success");
	}

	/** Stores a user signed in long ago (server session timed out), the way a login leaves it. */
	static void storeLogin(String name, String shaPwd) {
		UserVerifySession s = UserVerifySession.create();
		s.setUserLoginName(name);
		s.setUserLoginPwd(shaPwd);
		s.sessionStore(app());
		s.setServiceLoginTime(0, app());
		com.cmcc.arteryPhone.userInfoManage.UserInfoStore.getInstance().setUserLoginSucceed(app(), true);
	}

	/** Runs the main looper (its clock moving on) until cond holds, at most 10 s. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	/** The next activity the screen starts, once it has started one. */
	static Intent nextStarted(final Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Message of the latest alert dialog once one other than a progress dialog is showing. */
	static String dialogMessage() throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String dialogTitle() throws Exception {
		dialogMessage();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	static String pref(String file, String key) {
		return String.valueOf(app().getSharedPreferences(file, Context.MODE_PRIVATE).getAll().get(key));
	}

	private SignInTestKit() {
	}
}
