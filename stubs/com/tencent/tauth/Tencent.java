/*
 * Stand-in for the QQ Connect SDK's com.tencent.tauth.Tencent (QQ sign-in service, not on Maven
 * Central). There is no QQ client here: login completes at once for the QQ account named by the
 * system properties "qq.nickname" and "qq.gender", and is cancelled when "qq.nickname" is not set.
 * Results are delivered on the main thread, as after the SDK's own login screen.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final long EXPIRES_IN = 90L * 24 * 3600;

	private final QQToken mToken;

	private Tencent(QQToken token) {
		mToken = token;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context).getQQToken());
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String nickname = System.getProperty("qq.nickname");
		final String gender = System.getProperty("qq.gender", "");
		Handler handler = new Handler(Looper.getMainLooper());
		if (nickname == null || nickname.length() == 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onCancel();
				}
			});
			return 0;
		}
		final String openId = openIdOf(mToken.getAppId(), nickname);
		final String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		mToken.setAccount(EXPIRES_IN, nickname, gender);
		handler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("openid", openId);
					response.put("access_token", accessToken);
					response.put("expires_in", EXPIRES_IN);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
					return;
				}
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		mToken.clear();
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// No separate login screen is started, so there is never a result to handle.
		return false;
	}

	// Same account and app always give the same open id: MD5 of "appId:nickname", upper-case hex.
	private static String openIdOf(String appId, String nickname) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest((appId + ":" + nickname).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
