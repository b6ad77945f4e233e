/*
 * Stand-in for the QQ Connect SDK's com.tencent.connect.auth.QQToken (QQ sign-in service, not on
 * Maven Central): the signed-in QQ account of one app id. Filled by Tencent.login, cleared by
 * Tencent.logout.
 */
package com.tencent.connect.auth;

public class QQToken {
	private final String mAppId;
	/** 0 while no account is signed in */
	private long mExpireTime = 0;
	private String mNickname = null;
	private String mGender = null;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getNickname() {
		return mNickname;
	}

	public String getGender() {
		return mGender;
	}

	public void setAccount(long expiresInSeconds, String nickname, String gender) {
		mExpireTime = System.currentTimeMillis() + expiresInSeconds * 1000L;
		mNickname = nickname;
		mGender = gender;
	}

	public void clear() {
		mExpireTime = 0;
		mNickname = null;
		mGender = null;
	}

	public boolean isSessionValid() {
		return System.currentTimeMillis() < mExpireTime;
	}
}
