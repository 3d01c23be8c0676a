package com.landatro.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

	/**
	 * 仅创建ProgressDialog
	 * 
	 * @param context
	 * @return
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		return createProgressDialog(context, null);
	}

	/**
	 * 创建ProgressDialog
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            标题
	 */
	public static ProgressDialog createProgressDialog(Context context,
			String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setTitle(message);

		return progressDialog;
	}

	/**
	 * 仅创建AlertDialog
	 * 
	 * @param context
	 * @return
	 */
	public static AlertDialog createAlertDialog(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		return dialog;
	}

	/**
	 * 安全的Dismiss所有Dialog
	 * 
	 * @param dialog
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {

				dialog.dismiss();

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 安全的Dismiss所有Dialog
	 * 
	 * @param dialog
	 */
	public static void dismissDialog(DialogInterface dialog) {
		if (dialog != null) {
			try {

				dialog.dismiss();

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 快速创建标准格式确认框
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            抬头
	 * @param msg
	 *            正文
	 * @param btnNegative
	 *            反面按钮名称
	 * @param listenerNegative
	 *            反面按钮事件
	 * @param btnPositive
	 *            正面按钮名称
	 * @param listenerPositive
	 *            正面按钮事件
	 * @return
	 */
	public static AlertDialog showConfirmDialog(Context context, String title,
			String msg, String btnNegative,
			DialogInterface.OnClickListener listenerNegative,
			String btnPositive,
			DialogInterface.OnClickListener listenerPositive) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setNegativeButton(btnNegative,
						listenerNegative).setPositiveButton(btnPositive,
						listenerPositive).create();

		dialog.show();

		return dialog;
	}

	/**
	 * 快速创建标准格式确认框
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            抬头
	 * @param msg
	 *            正文
	 * @param btnNegative
	 *            反面按钮名称
	 * @param btnPositive
	 *            正面按钮名称
	 * @param listenerPositive
	 *            正面按钮事件
	 * @return
	 */
	public static AlertDialog showConfirmDialog(Context context, String title,
			String msg, String btnNegative, String btnPositive,
			DialogInterface.OnClickListener listenerPositive) {

		return showConfirmDialog(context, title, msg, btnNegative,
				new DismissClickListener(), btnPositive, listenerPositive);
	}

}
