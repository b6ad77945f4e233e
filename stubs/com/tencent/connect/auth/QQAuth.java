/*
 * Stand-in for the QQ Connect SDK's com.tencent.connect.auth.QQAuth (QQ sign-in service, not on
 * Maven Central): one instance per app id, holding that app's QQToken.
 */
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {
	private static final Map<String, QQAuth> sInstances = new HashMap<String, QQAuth>();

	private final QQToken mToken;

	private QQAuth(String appId) {
		mToken = new QQToken(appId);
	}

	public static synchronized QQAuth createInstance(String appId, Context context) {
		QQAuth auth = sInstances.get(appId);
		if (auth == null) {
			auth = new QQAuth(appId);
			sInstances.put(appId, auth);
		}
		return auth;
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
