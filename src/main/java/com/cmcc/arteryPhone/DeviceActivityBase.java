/*
 * Adds an upgrade check to pages that use a measuring device. getApkInfo asks the server for the
 * latest version code; if it is higher than the installed one, showApkUpdateDialog prompts once
 * per run, using the flag in ArteyApp. Accepting the prompt downloads the package to the external
 * apk folder, passing the notification manager to the download task, and then opens the system
 * installer on the downloaded file.
 */
package com.cmcc.arteryPhone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.app.NotificationManager;
import android.net.Uri;
import android.util.Log;

import com.cmcc.arteryPhone.ServiceUtility.ServiceAsyncTask.AsyncDownloadApkFile;
import com.cmcc.arteryPhone.ServiceUtility.ServiceAsyncTask.AsyncGetApkInfoTask;
import com.cmcc.arteryPhone.ServiceUtility.ServiceAsyncTask.ServiceApkInfo;
import com.cmcc.arteryPhone.device.DeviceManager;
import com.cmcc.arteryPhone.generic.ArFolder;
import com.cmcc.arteryPhone.generic.ui.ArteryAlertDialogBuilder;
import com.cmcc.phone.R;

import java.io.File;

/**
 * 使用测量设备的页面的基类：持有USB设备管理对象，并负责检查新版本。
 */
public class DeviceActivityBase extends FragmentActivityBase {
	private static final String TAG = "DeviceActivityBase";
	private static final String APK_FILE_NAME = "arteryPhone.apk";

	/**
	 * 在子类onCreate之前即已创建(子类可能在super.onCreate之前使用)。
	 */
	protected DeviceManager mDM = new DeviceManager(this, DeviceManager.TYPE_USB);

	/**
	 * 向服务器查询最新版本，比已安装的版本新时提示用户下载升级。
	 */
	public void getApkInfo() {
		new AsyncGetApkInfoTask(this, new AsyncGetApkInfoTask.AsyncGetApkInfoIfc() {
			@Override
			public void onGetApkInfoSuccess(ServiceApkInfo service) {
				// Compares integer version codes: a server code of 12 against an installed 11
				// shows the prompt, while equal codes show nothing.
				if (service.apkVersionCode > getInstalledVersionCode()) {
					showApkUpdateDialog();
				}
			}

			@Override
			public void onGetApkInfoFailed(Exception e) {
				Log.d(TAG, "get apk info failed: " + e);
			}
		}).execute();
	}

	protected int getInstalledVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// Returning 0 makes any positive server version code count as newer.
			return 0;
		}
	}

	protected void showApkUpdateDialog() {
		ArteyApp app = (ArteyApp) getApplication();
		// Nothing is shown while the page is finishing. The app-wide flag is set before the dialog
		// is built, so later calls from any page in this run return here.
		if (isFinishing() || app.getIsShowUploadDialog()) {
			return;
		}
		// 每次运行只提示一次
		app.setIsShowUploadDialog(true);

		ArteryAlertDialogBuilder dlg = new ArteryAlertDialogBuilder(this, 0);
		dlg.setTitle(getString(R.string.apk_update_alert_title));
		dlg.setMessage(getString(R.string.apk_update_alert_msg));
		dlg.setPositiveButton(getString(R.string.apk_update_alert_button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApkFile();
					}
				});
		dlg.setNegativeButton(getString(R.string.apk_update_alert_button_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dlg.create().show();
	}

	private void downloadApkFile() {
		ArFolder.upDateFolder();
		// The file name is fixed, so every download targets the same path inside the apk folder.
		String filePath = ArFolder.getmExternalApkFilesFolder().getAbsolutePath()
				+ File.separator + APK_FILE_NAME;
		NotificationManager notifi = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		new AsyncDownloadApkFile(this, new AsyncDownloadApkFile.AsyncDownloadApkFileIfc() {
			@Override
			public void onDownloadApkFileSuccess(String apkFilePath) {
				// 下载完成后打开系统安装界面
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The file is handed to the system installer as a file URI with the Android
				// package MIME type.
				intent.setDataAndType(Uri.fromFile(new File(apkFilePath)),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			@Override
			public void onDownloadApkFileFailed(Exception e) {
				// 失败由通知栏提示
				Log.d(TAG, "download apk failed: " + e);
			}
		}, filePath, notifi).execute();
	}
}
