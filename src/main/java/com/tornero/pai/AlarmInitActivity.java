/*
 * Starts the app from a notification and then opens the screen that matches the notification's
 * type. The "QUIT" flag in the "timestamp" preferences decides whether the app counts as running.
 * If it counts as running, the target screen opens at once and this activity finishes. Otherwise
 * the splash runs, and step message 3 from InitBaseActivity opens the target, marks the app
 * running and starts AlarmService. The startActivity override tags every launch made before that
 * point, so the target screen knows it came from a notification.
 */
package com.tornero.pai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tornero.base.ActivityRouter;
import com.tornero.content.MessageBoxItemContent;
import com.tornero.service.AlarmService;
import com.tornero.util.AppUtils;

// 由通知启动时的应用程序初始化, 完成后跳转到通知对应的界面.
public class AlarmInitActivity extends InitBaseActivity {

	private MessageBoxItemContent notifyContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notifyContent = (MessageBoxItemContent) getIntent().getParcelableExtra(
				"INTENT_NOTIFY_CONTENT_KEY");
		alarmMode = true;
		SharedPreferences sharedPreferences = getSharedPreferences("timestamp",
				0);
		// When the in-memory flag says not running, the stored QUIT flag tells a normal exit
		// through AppQuitHelper.quitApp from a killed process. A normal exit needs a full init,
		// and the flag is cleared so it applies only once. With no flag set, the app is treated as
		// still running.
		if (!AppUtils.appRunning) {
			if (sharedPreferences.getBoolean("QUIT", false)) {
				Log.i("AlarmService", "正常从程序退出");
				AppUtils.appRunning = false;
				// 重置QUIT标志
				SharedPreferences.Editor editAlarm = sharedPreferences.edit();
				editAlarm.putBoolean("QUIT", false);
				editAlarm.commit();
			} else {
				Log.i("AlarmService", "被kill掉了");
				AppUtils.appRunning = true;
			}
		}

		if (AppUtils.appRunning == true) {
			this.openNotifyTarget(notifyContent, true);
			Log.i("AlarmService", "appIsRunning!!!");
			this.finish();
		} else {
			Log.i("AlarmService", "appNOTRunning!!!");
			startSplashAnimation();
		}
		// Message 3 arrives once both splash events have counted. One order is the animation
		// ending (0→1) and then onUserChanged (1→3); the other is onUserChanged (0→2) and then the
		// animation ending (2→3).
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {
					// This runs while appRunning is still false, so the startActivity override
					// below adds the alarm-launch extra to the target intent.
					openNotifyTarget(notifyContent, false);
					AppUtils.appRunning = true;
					finish();
					startAlarmService();
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Routing reads the notifyContent field. "comment" and "vote_up" open the message box,
	 * "to_home" opens the activity list, and any other type or a null field starts nothing.
	 */
	public void openNotifyTarget(MessageBoxItemContent content,
			boolean launchFlag) {
		if (notifyContent != null) {
			if (notifyContent.getType().equals("comment")
					|| notifyContent.getType().equals("vote_up")) {
				ActivityRouter.startMessageBox(this);
			} else if (notifyContent.getType().equals("to_home")) {
				ActivityRouter.startActList(this);
			}
		}
	}

	/**
	 * 启动提醒服务
	 */
	public void startAlarmService() {
		Log.i("AlarmInitActivity", "Init启动服务");
		startService(new Intent(AlarmInitActivity.this, AlarmService.class));
	}

	@Override
	public void startActivity(Intent intent) {
		// The extra sets launchedByAlarm in LookleBaseActivity, which makes that screen's Back key
		// and finish return to the activity list.
		if (!AppUtils.appRunning) {
			intent.putExtra("INTENT_ALARM_LAUNCH_KEY", true);
		}
		super.startActivity(intent);
	}
}
