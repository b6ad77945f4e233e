/*
 * Stand-in for the QQ Connect SDK's com.tencent.connect.UserInfo (QQ sign-in service, not on Maven
 * Central): answers the signed-in account's "nickname" and "gender" (those of the Tencent.login
 * stand-in); error 100014 (token expired) when no account is signed in.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private static final int ERROR_TOKEN_PAST_DUE = 100014;

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean valid = mToken != null && mToken.isSessionValid();
		final String nickname = valid ? mToken.getNickname() : null;
		final String gender = valid ? mToken.getGender() : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					listener.onError(new UiError(ERROR_TOKEN_PAST_DUE, "token is invalid", null));
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("msg", "");
					response.put("nickname", nickname);
					response.put("gender", gender == null ? "" : gender);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
					return;
				}
				listener.onComplete(response);
			}
		});
	}
}
