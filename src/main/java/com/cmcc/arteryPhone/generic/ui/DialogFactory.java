/*
 * Builds app alert dialogs on ArteryAlertDialogBuilder and decides whether an exception counts as
 * a network failure. The two network variants return null for any other error, so a caller must
 * check the result before create().show() and handle that error its own way. The decision looks at
 * the exception type first, then, for other IOExceptions, at the device's current connectivity.
 */
package com.cmcc.arteryPhone.generic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cmcc.phone.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 生成常用的提示对话框，调用者自行create().show()。
 */
public class DialogFactory {

	/**
	 * 只有“确定”按钮，点击后关闭。
	 */
	public static ArteryAlertDialogBuilder createNoListenerDialog(Activity activity, String title, String msg) {
		ArteryAlertDialogBuilder dlg = new ArteryAlertDialogBuilder(activity, 0);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		dlg.setOKButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses explicitly. The dialog stays cancelable with the back key, unlike
				// createNormalDialog.
				dialog.dismiss();
			}
		});
		return dlg;
	}

	/**
	 * “确定”按钮交给listener处理；不能用返回键关闭，确保listener一定被执行。
	 */
	public static ArteryAlertDialogBuilder createNormalDialog(Activity activity, String title, String msg,
			DialogInterface.OnClickListener listener) {
		ArteryAlertDialogBuilder dlg = new ArteryAlertDialogBuilder(activity, 0);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		dlg.setOKButton(listener);
		dlg.setCancelable(false);
		return dlg;
	}

	/**
	 * 网络错误时返回网络异常对话框(“确定”交给listener)，其他错误返回null。
	 */
	public static ArteryAlertDialogBuilder createIntentDialog(Activity activity, Exception e,
			DialogInterface.OnClickListener listener) {
		if (!isIntentError(activity, e)) {
			return null;
		}
		return createNormalDialog(activity, activity.getString(R.string.error_intent_title),
				activity.getString(R.string.error_intent_msg), listener);
	}

	/**
	 * 网络错误时返回网络异常对话框，其他错误返回null。
	 */
	public static ArteryAlertDialogBuilder createIntentNormalDialog(Activity activity, Exception e) {
		if (!isIntentError(activity, e)) {
			return null;
		}
		return createNoListenerDialog(activity, activity.getString(R.string.error_intent_title),
				activity.getString(R.string.error_intent_msg));
	}

	/**
	 * 连接不上服务器，或手机当前没有网络时的IO错误，视为网络错误。
	 */
	private static boolean isIntentError(Context context, Exception e) {
		// Examples: UnknownHostException always gives a dialog. A plain IOException gives one only
		// while no network is active. A JSONException, or null, gives null.
		if (e == null) {
			return false;
		}
		if (e instanceof ConnectException || e instanceof UnknownHostException
				|| e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
			return true;
		}
		// Other IOExceptions count as network errors only when the device reports no active
		// connection at the moment of this check, which comes after the failure itself. While
		// connected, they are left to the caller.
		return (e instanceof IOException) && !isNetworkConnected(context);
	}

	private static boolean isNetworkConnected(Context context) {
		// A missing ConnectivityManager counts as offline, so an IOException then counts as a
		// network error. Reading the active network needs the ACCESS_NETWORK_STATE permission.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
