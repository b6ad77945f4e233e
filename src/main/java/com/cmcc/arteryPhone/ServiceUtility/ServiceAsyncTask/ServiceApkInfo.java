/*
 * Holds the APK version code, version name and label that AsyncGetApkInfoTask parses.
 */
package com.cmcc.arteryPhone.ServiceUtility.ServiceAsyncTask;

public class ServiceApkInfo {

	public int apkVersionCode = 0;
	public String apkVersionName = null;
	public String apkLable = null;
}
