/*
 * A ProgressDialog fixed to an endless spinner. Callers set the message and cancel behaviour and
 * call show and dismiss themselves.
 */
package com.cmcc.arteryPhone.generic.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求服务器期间显示的等待对话框(转圈加提示文字)。
 */
public class ArteryProgressbarDialog extends ProgressDialog {

	public ArteryProgressbarDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setIndeterminate(true);
	}
}
