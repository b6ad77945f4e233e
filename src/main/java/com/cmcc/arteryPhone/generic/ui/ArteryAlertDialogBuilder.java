/*
 * An AlertDialog.Builder that fixes the texts of the OK and Cancel buttons to app strings, so
 * callers pass only a click listener. DialogFactory builds all its dialogs on it.
 */
package com.cmcc.arteryPhone.generic.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cmcc.phone.R;

/**
 * 应用统一的提示对话框，确定/取消按钮使用通用文字。
 */
public class ArteryAlertDialogBuilder extends AlertDialog.Builder {

	/**
	 * @param context 显示对话框的页面
	 * @param theme   对话框主题，0为默认主题
	 */
	public ArteryAlertDialogBuilder(Context context, int theme) {
		super(context, theme);
	}

	/** 添加“确定”按钮 */
	public void setOKButton(DialogInterface.OnClickListener listener) {
		// A null listener still adds the button; clicking it then just closes the dialog.
		setPositiveButton(R.string.generic_alert_dialog_ok, listener);
	}

	/** 添加“取消”按钮 */
	public void addCancelButton(DialogInterface.OnClickListener listener) {
		setNegativeButton(R.string.generic_alert_dialog_cancel, listener);
	}
}
