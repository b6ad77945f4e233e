/*
 * Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), a push service that can't be had
 * here: plain, initialize only; no messages arrive.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
	}
}
