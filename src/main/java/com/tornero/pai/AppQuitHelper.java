/*
 * Ends the app at the user's request, either directly or after a yes/no confirmation dialog.
 * quitApp stores QUIT=true and LOGIN=false in the "timestamp" preferences, so AlarmInitActivity
 * can later tell a deliberate exit from a killed process. It then finishes the activity and kills
 * the process.
 */
package com.tornero.pai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.tornero.base.AppInfo;
import com.tornero.util.AppUtils;

/**
 * 应用退出帮助类.
 * 
 */
public class AppQuitHelper {

	public static void quitApp(final Activity activity) {
		AppUtils.appRunning = false;
		// 标记退出
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"timestamp", 0);
		SharedPreferences.Editor editAlarm = sharedPreferences.edit();
		editAlarm.putBoolean("QUIT", true);
		editAlarm.putBoolean("LOGIN", false);
		// commit writes synchronously, so both flags are saved before killProcess ends the process
		// on the next line.
		editAlarm.commit();
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void showQuitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setIcon(R.drawable.icon);
		builder.setTitle("确认退出" + AppInfo.getAppName() + "?");

		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				quitApp(activity);
			}
		});

		// The negative button only dismisses the dialog and changes no state.
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.show();
	}
}
