/*
 * Maps server error codes to a way of telling the user, either a blocking dialog or a toast. Both
 * ways end by finishing the current activity. showError looks up the content's error code in a
 * static table filled once when the class loads. It acts on the first matching entry, and a code
 * with no entry does nothing. A null content skips the lookup and just finishes the activity.
 */
package com.tornero.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tornero.content.BaseContent;
import com.tornero.pai.IKanApplication;
import com.tornero.util.AppUtils;

import java.util.ArrayList;

/**
 * 此类主要是控制错误时的各种提示方式
 */
public class ErrorDialogHelper {
	private static final String TYPE_DIALOG = "DIALOG";
	private static final String TYPE_TOAST = "TOAST";

	/**
	 * Lookup table searched in order by showError; only the first entry with a matching code is
	 * used.
	 */
	private static ArrayList<ErrorEntry> errorEntries = new ArrayList<ErrorEntry>();
	
	public static class ErrorEntry {

		private String code = "";
		private String type = "";
		private String message = "";

		ErrorEntry(String code, String type, String message) {
			this.code = code;
			this.type = type;
			this.message = message;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
	
	static {
		// The two constants are declared further down, but they are compile-time string constants,
		// so their values are inlined here rather than read as null.
		errorEntries.add(new ErrorEntry(ErrorDialogHelper.ERROR_LIVEROOM_DELETED, TYPE_DIALOG, ErrorDialogHelper.deletedMessage));
	}

	public static void showError(final Activity activity, BaseContent content) {
		if (content != null) {
			for (final ErrorEntry entry : errorEntries) {
				if (entry.getCode().equals(content.getErrorcode())) {
					if (entry.getType().equals(TYPE_DIALOG)) {
						showDialog(activity, entry.getMessage());
					} else if (entry.getType().equals(TYPE_TOAST)) {
						showToast(activity, entry.getMessage());
					}
					break;
				}
			}
		} else {
			// Null content is treated as a failure with nothing to show, so the screen is closed
			// without a message.
			IKanApplication.finishDelayed(activity);
		}
	}
	
	
	
	public static void showDialog(final Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				IKanApplication.finishDelayed(activity);
			}
		});
		// Not cancelable, so back or an outside tap cannot dismiss it. The only way out is the
		// button, which finishes the activity.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}
	
	public static void showToast(final Activity activity, String message) {
		AppUtils.showToast(message, 10);
		
		// 销毁当前界面
		IKanApplication.finishDelayed(activity);
	}

	/******************** 错误常量 *********************/
	/** 信息已删除 */
	private static final String ERROR_LIVEROOM_DELETED = "ERROR_LIVEROOM_DELETED";
	private static final String deletedMessage = "抱歉,您查看的信息已删除";
	
}
