package com.cmcc.arteryPhone.signIn;

import static com.cmcc.arteryPhone.TestUser.dialogMessage;
import static com.cmcc.arteryPhone.TestUser.sha;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.cmcc.arteryPhone.TestServer;
import com.cmcc.arteryPhone.TestUser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ArteryServer;

/** Shared steps of the sign-in tests (accounts, waiting, next screen and dialog message: TestUser). */
final class SignInTestKit {
	static ArteryServer server() throws Exception {
		return TestServer.get();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** An account registered on the server with phone + SMS code, password sent as SHA. */
	static String registeredPhone(String pwd) throws Exception {
		return TestUser.register(sha(pwd)).phone;
	}

	static boolean serverLogin(String name, String pwd) throws Exception {
		return new JSONObject(TestUser.post("login/do_login.do", null, "loginName", name, "password", sha(pwd))[0])
				.getBoolean("success");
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
