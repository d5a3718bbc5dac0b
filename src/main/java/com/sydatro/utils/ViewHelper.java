/*
 * Provides UI helpers shared by screens: short toasts, input checks that toast a message and
 * report failure, a title setter, and one progress dialog held in a static field. The dialog is
 * shown on BaseActivity.front, so any screen can later close it.
 */
package com.sydatro.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;

public class ViewHelper {
	/**
	 * At most one dialog is tracked; showDialog closes the previous one first, so none is left
	 * open without a reference.
	 */
	private static ProgressDialog dialog;

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 在前台页面上显示等待框 */
	public static void showDialog() {
		dismissDialog();
		// With no front activity nothing is shown and the field stays null.
		if (BaseActivity.front != null) {
			dialog = ProgressDialog.show(BaseActivity.front, null, "加载中…");
		}
	}

	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes later dismiss calls do nothing.
			dialog = null;
		}
	}

	/** 输入框为空时提示 text 并返回 true */
	public static boolean isNullText(EditText editText, Context context, String text) {
		// Only an empty string counts as missing; spaces alone pass.
		if (editText.getText().toString().length() == 0) {
			showToast(context, text);
			return true;
		}
		return false;
	}

	/** 是 11 位手机号时返回 true，否则提示 */
	public static boolean is11NumberView(Context context, EditText editText) {
		// matches requires the whole text to be exactly 11 digits, so spaces or a leading + fail.
		if (editText.getText().toString().matches("\\d{11}")) {
			return true;
		}
		showToast(context, "请输入11位手机号");
		return false;
	}

	/** 标题栏文字 */
	public static void setTitle(Activity activity, String title) {
		((TextView) activity.findViewById(R.id.txt_title)).setText(title);
	}
}
