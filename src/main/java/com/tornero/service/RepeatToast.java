package com.tornero.service;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 循环播放toast提示框
 */
public class RepeatToast {	
	/**
	 * 3秒后开始循环播放提示框
	 * @param   context   当前的Context
	 * @param   resId   字符串资源索引
	 */	
	public static void showRepeatedly(final Context context, final int resId) {
		// The Handler binds to the calling thread's Looper, so showRepeatedly must be called on a thread
		// that has one.
		final Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				int durationTime = 3000; //设置循环播放的延迟时间
				// Reposts itself before showing, so the toast repeats until the process ends;
				// nothing removes the callback.
				handler.postDelayed(this, durationTime);
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();    				
			}};
			int timer = 3000; //第一次循环延迟时间			
			handler.postDelayed(r, timer);
	}
	
}
