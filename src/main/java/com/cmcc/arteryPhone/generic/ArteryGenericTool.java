/*
 * Two standalone helpers: converting dp to pixels from the display density, and writing a bitmap
 * to a JPEG file, with its parent folders created when missing.
 */
package com.cmcc.arteryPhone.generic;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 通用小工具。
 */
public class ArteryGenericTool {

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
		// example, 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, so it gives 5 px rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 把头像保存为JPEG文件。
	 * @return 保存成功返回true
	 */
	public static boolean saveHeadIconFile(String path, Bitmap bitmap) {
		if (path == null || bitmap == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing in finally releases the file handle on both paths. A failed close is only
			// logged and does not change the value returned.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
