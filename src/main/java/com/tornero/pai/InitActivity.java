/*
 * Runs the splash for a normal launch: it marks the app running, records that it did not quit and
 * fires a location request. When InitBaseActivity sends step message 3, it opens the activity
 * list, finishes itself and starts AlarmService.
 */
package com.tornero.pai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.tornero.base.ActivityRouter;
import com.tornero.base.BaiduLocator;
import com.tornero.base.UserSession;
import com.tornero.service.AlarmService;
import com.tornero.util.AppUtils;

/**
 * InitActivity初始化并配置布局
 * 
 */
public class InitActivity extends InitBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.appRunning = true;
		UserSession.markNotQuit(this);
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {
					ActivityRouter.startActList(InitActivity.this);
					InitActivity.this.finish();
					startAlarmService();
				}
				super.handleMessage(msg);
			}
		};

		// The callback ignores the location, so nothing on this screen waits for the result.
		BaiduLocator.requestLocation(new BaiduLocator.LocationCallback() {
			@Override
			public void onLocationResult(BDLocation location) {
			}
		}, false);
	}

	public void startAlarmService() {
		Log.i("InitActivity", "Init启动服务");
		startService(new Intent(InitActivity.this, AlarmService.class));
	}

}
