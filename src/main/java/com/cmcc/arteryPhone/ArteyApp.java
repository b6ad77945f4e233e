/*
 * Holds process-wide state that every page shares: the server session string, a flag that limits
 * the upgrade prompt to once per run, and a list of open activities that FragmentActivityBase
 * keeps up to date. None of it is persisted, so all of it resets when the process restarts.
 */
package com.cmcc.arteryPhone;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局对象：保存服务器Session、已打开的Activity栈以及升级提示是否已显示。
 */
public class ArteyApp extends Application {

	// 登陆时服务器返回的Session(JSESSIONID)，只保存在内存中
	private String mServiceSession = null;

	// 本次运行中升级对话框是否已经显示过
	private boolean mIsShowUploadDialog = false;

	private ActivityStack mActivityManager = new ActivityStack();

	public String getServiceSession() {
		return mServiceSession;
	}

	public void setServiceSession(String session) {
		mServiceSession = session;
	}

	public ActivityStack getActivityManager() {
		return mActivityManager;
	}

	public boolean getIsShowUploadDialog() {
		return mIsShowUploadDialog;
	}

	public void setIsShowUploadDialog(boolean isShow) {
		mIsShowUploadDialog = isShow;
	}

	/**
	 * Activity栈：FragmentActivityBase在onCreate时压入，onDestroy时移除。
	 */
	public static class ActivityStack {
		private List<Activity> mActivitys = new ArrayList<Activity>();

		public void pushActivity(Activity activity) {
			if (activity != null && !mActivitys.contains(activity)) {
				mActivitys.add(activity);
			}
		}

		public void removeActivity(Activity activity) {
			mActivitys.remove(activity);
		}

		/**
		 * 将栈内除cls类之外的Activity全部关闭并移出栈。
		 */
		public void popAllActiivtyExcepOne(Class<?> cls) {
			// Matches are collected first and removed in a second loop, because removing from the
			// list while iterating it with for-each would throw ConcurrentModificationException.
			// equals compares exact classes, so a subclass of cls is closed as well.
			List<Activity> others = new ArrayList<Activity>();
			for (Activity activity : mActivitys) {
				if (!activity.getClass().equals(cls)) {
					others.add(activity);
				}
			}
			for (Activity activity : others) {
				mActivitys.remove(activity);
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}
