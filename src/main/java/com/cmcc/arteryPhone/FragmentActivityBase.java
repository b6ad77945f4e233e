/*
 * Base page that registers itself in ArteyApp's activity list for its whole lifetime and checks
 * whether a login is older than the session lifetime.
 */
package com.cmcc.arteryPhone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的基类：把自己登记到ArteyApp的Activity栈中，并提供Session超时判断。
 */
public class FragmentActivityBase extends FragmentActivity {

	/**
	 * 服务器Session的有效时长(毫秒)，30分钟。
	 */
	public static final long SESSION_TIME_OUT = 30 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ArteyApp) getApplication()).getActivityManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		((ArteyApp) getApplication()).getActivityManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * @param loginTimeMillis 上次登录成功的时间，从未登录过为0
	 * @return 距上次登录已超过SESSION_TIME_OUT时返回true
	 */
	protected boolean getIsSessionTimeOut(long loginTimeMillis) {
		long now = System.currentTimeMillis();
		// 30 * 60 * 1000 = 1,800,000 ms. A login time of 0 always yields true, and exactly 30
		// minutes does not yet count as a timeout.
		return (now - loginTimeMillis) > SESSION_TIME_OUT;
	}
}
