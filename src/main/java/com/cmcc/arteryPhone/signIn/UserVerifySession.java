/*
 * Keeps one shared in-memory copy of the user's login key, name, password and server session, and
 * mirrors it to the private preference file "user_session_pref". Callers get the instance from
 * create(), fill it through the setters and persist it with sessionStore. On a later start,
 * sessionLoad refills the fields from that file. The login time has its own key and is written and
 * read separately, and sessionClean wipes the whole file.
 */
package com.cmcc.arteryPhone.signIn;

import android.content.Context;
import android.content.SharedPreferences;

public class UserVerifySession {
	static UserVerifySession userSession;

	// 用户的登陆key和用户名、密码
	private String userLoginKey = new String();
	private String userLoginName = new String();
	private String userLoginPwd = new String();

	// 登陆时服务器返回的特定Session
	private String serviceSession = new String();

	// session登陆的时间
	private long loginTime = 0;

	private static final String USER_SESSION_PREF = "user_session_pref";
	private static final String KEY_LOGIN_NAME = "login_name_key";
	private static final String KEY_LOGIN_PWD = "login_pwd_key";
	private static final String KEY_LOGIN_KEY = "login_login_key";
	private static final String KEY_SERVICE_SESSION = "key_service_session";
	private static final String KEY_LOGIN_TIME = "key_login_time";
	private static final int mUserId = 0;

	/**
	 * Returns the shared instance, creating it only on the first call, so every caller sees the
	 * same fields.
	 */
	public static UserVerifySession create() {
		if (userSession == null) {
			userSession = new UserVerifySession();
		}
		return userSession;
	}

	/**
	 * Writes the four string fields in one edit, and commit() writes synchronously. The login time
	 * is not part of this edit.
	 */
	public void sessionStore(Context context) {
		// to store the current session
		SharedPreferences sharedPref = context.getSharedPreferences(
				USER_SESSION_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString(KEY_LOGIN_KEY, getUserLoginKey());
		editor.putString(KEY_LOGIN_NAME, getUserLoginName());
		editor.putString(KEY_LOGIN_PWD, getUserLoginPwd());
		editor.putString(KEY_SERVICE_SESSION, getServiceSession());

		editor.commit();
	}

	/**
	 * A missing key loads as an empty string rather than null, so callers can test the values with
	 * TextUtils.isEmpty.
	 */
	public void sessionLoad(Context context) {
		// to load the stored session
		SharedPreferences sharedPref = context.getSharedPreferences(
				USER_SESSION_PREF, Context.MODE_PRIVATE);
		userLoginKey = sharedPref.getString(KEY_LOGIN_KEY, new String());
		userLoginName = sharedPref.getString(KEY_LOGIN_NAME, new String());
		userLoginPwd = sharedPref.getString(KEY_LOGIN_PWD, new String());
		serviceSession = sharedPref.getString(KEY_SERVICE_SESSION, new String());
	}

	public void sessionClean(Context context) {
		// to clear the stored session
		SharedPreferences sharedPref = context.getSharedPreferences(
				USER_SESSION_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		// clear() removes every key in the file, including the login time stored by
		// setServiceLoginTime.
		editor.clear();
		editor.commit();

		// The following variables should also be cleared
		userLoginKey = new String();
		userLoginName = new String();
		userLoginPwd = new String();
	}

	public void setUserLoginName(String userName) {
		userLoginName = userName;
	}

	public void setUserLoginPwd(String userPwd) {
		userLoginPwd = userPwd;
	}

	public void setUserLoginKey(String userLoginKey) {
		this.userLoginKey = userLoginKey;
	}

	public String getUserLoginKey() {
		return userLoginKey;
	}

	public String getUserLoginName() {
		return userLoginName;
	}

	public String getUserLoginPwd() {
		return userLoginPwd;
	}

	public String getServiceSession() {
		return serviceSession;
	}

	public void setServiceSession(String session) {
		serviceSession = session;
	}

	public void setServiceLoginTime(long time, Context context) {
		loginTime = time;

		SharedPreferences sharedPref = context.getSharedPreferences(
				USER_SESSION_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The time is stored as a decimal string, so 1500 becomes "1500", and it is committed at
		// once, apart from sessionStore.
		editor.putString(KEY_LOGIN_TIME, Long.toString(loginTime));
		editor.commit();
	}

	public long getServiceLoginTime(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				USER_SESSION_PREF, Context.MODE_PRIVATE);
		// Parses the stored string; when nothing is stored, the default "0" gives 0, and the
		// result also replaces the cached loginTime.
		loginTime = Long.valueOf(sharedPref.getString(KEY_LOGIN_TIME,
				Long.toString(0)));

		return loginTime;
	}
}
