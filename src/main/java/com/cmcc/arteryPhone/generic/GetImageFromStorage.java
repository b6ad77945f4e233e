/*
 * Turns a gallery Uri into a file path. File Uris give their path directly, content Uris are
 * queried for the MediaStore DATA column, and every other case, null included, yields null.
 */
package com.cmcc.arteryPhone.generic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把图库返回的Uri转换成图片文件的路径。
 */
public class GetImageFromStorage {

	/**
	 * @return 图片文件路径，无法得到时返回null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				// A failed query, a null or empty cursor and an absent DATA column all end in
				// null. The finally block closes the cursor, also after the early return inside
				// the try.
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
}
