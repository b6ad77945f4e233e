/*
 * Finds the app's folders under external storage and creates or deletes them. All three File
 * objects are fixed once, when the class loads, from the external storage root at that moment.
 * upDateFolder creates only the base folder and apkFiles; the data folder is only deleted here.
 * Both delete methods share one recursive helper.
 */
package com.cmcc.arteryPhone.generic;

import android.os.Environment;

import java.io.File;

/**
 * 应用在外部存储上的目录：cmcc(头像、当前成员信息)、cmcc/apkFiles(升级包、家人列表)、cmcc/data(测量数据)。
 */
public class ArFolder {
	private static final String APP_DATA_FOLDER = "cmcc";
	private static final String APK_FILES_FOLDER = "apkFiles";
	private static final String RESULT_DATA_FOLDER = "data";

	/**
	 * Public and not final, so other code reads the base folder directly. The two subfolders below
	 * were built from its value at class load and would not follow a reassignment.
	 */
	public static File mExternalcmccFolder = new File(Environment.getExternalStorageDirectory(), APP_DATA_FOLDER);
	private static File mExternalApkFilesFolder = new File(mExternalcmccFolder, APK_FILES_FOLDER);
	private static File mExternalDataSaveFolder = new File(mExternalcmccFolder, RESULT_DATA_FOLDER);

	public static File getmExternalApkFilesFolder() {
		return mExternalApkFilesFolder;
	}

	/** 创建不存在的目录 */
	public static void upDateFolder() {
		if (!mExternalcmccFolder.exists()) {
			mExternalcmccFolder.mkdirs();
		}
		if (!mExternalApkFilesFolder.exists()) {
			mExternalApkFilesFolder.mkdirs();
		}
	}

	/** 删除升级包目录(含家人列表) */
	public static void deleteApkFilesFolder() {
		deleteFile(mExternalApkFilesFolder);
	}

	/** 删除测量数据目录 */
	public static void deleteDataSaveFolder() {
		deleteFile(mExternalDataSaveFolder);
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory. listFiles returns
	 * null on an I/O error, hence the check. The results of delete are not checked, so a file that
	 * cannot be removed quietly leaves its parent folders in place.
	 */
	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
