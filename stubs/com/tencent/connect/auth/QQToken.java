/*
 * Stand-in for the QQ Connect SDK's com.tencent.connect.auth.QQToken (QQ sign-in service, not on
 * Maven Central): the signed-in QQ account of one app id. Filled by Tencent.login, cleared by
 * Tencent.logout.
 */
package com.tencent.connect.auth;

public class QQToken {
	private final String mAppId;
	private String mOpenId = null;
	private String mAccessToken = null;
	private long mExpireTime = 0;
	private String mNickname = null;
	private String mGender = null;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getNickname() {
		return mNickname;
	}

	public String getGender() {
		return mGender;
	}

	public void setAccount(String openId, String accessToken, long expiresInSeconds, String nickname, String gender) {
		mOpenId = openId;
		mAccessToken = accessToken;
		mExpireTime = System.currentTimeMillis() + expiresInSeconds * 1000L;
		mNickname = nickname;
		mGender = gender;
	}

	public void clear() {
		mOpenId = null;
		mAccessToken = null;
		mExpireTime = 0;
		mNickname = null;
		mGender = null;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mExpireTime;
	}
}
