/*
 * Runs start-up work on behalf of a host activity. onCreate records a first run or update, and in
 * that case creates a shortcut. It then builds the auto-updater and starts one background check
 * for a new version per process. Finally it starts a prefetch task and swallows any exception from
 * it. The background thread reports back through a Handler, so the updater's prompt, progress and
 * dismiss calls run on the thread that created this helper.
 */
package com.tornero.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solmevia.utility.AutoUpdater;

public class PageLifecycleHelper {
	private AutoUpdater syncHelper = null;
	private static boolean firstRun = true;
	private static boolean pollingEnabled = true;
	
	private PollThread pollThread = new PollThread();
	private UserGuideBase guide = null;
	
	private Activity activity = null;
	/**
	 * Message codes: 1 prompts for an update, 2 updates progress with arg1 and arg2, and 3
	 * dismisses the updater dialog. Other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				syncHelper.promptUpdate();
				break;
			case 2:
				syncHelper.updateProgress(msg.arg1, msg.arg2);
				break;
			case 3:
				syncHelper.dismissDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public PageLifecycleHelper(Activity activity){
		this.activity = activity;
	}
	public void onCreate(Bundle savedInstanceState){
		// Both branches end in initSync. The first-run branch only adds the version mark and the
		// shortcut first.
		if (AppPreferences.isNewUserOrUpdated(activity)) {
			AppPreferences.markNewUserVersion(activity);
			AppInfo.createShortcut(activity);
			initSync();
		}else{
			initSync();
		}
		//******start fetch********************
		try {
			startFetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initSync(){
		// Must run before PollThread starts, since the thread reads syncHelper.
		syncHelper = new AutoUpdater(activity, handler,true);
		// the version check thread is started only once per process
		if (firstRun) {
			firstRun = false;
			pollThread.start();
		}
	}
	
	public void stopPolling(){
		pollingEnabled = false;
	}
	public void onSyncDone(){}
	
	
	private class PollThread extends Thread {
		/**
		 * Runs off the main thread and only posts message 1. The prompt itself happens in
		 * handleMessage on the handler's thread.
		 */
		public void run() {

			if (syncHelper.hasNewVersion())
				handler.sendEmptyMessage(1);
		}

	}
	private void startFetch(){
		new PrefetchTask().execute();
	}
}
