/*
 * Base class for the app's screens. It tracks the session profile, reports resume and pause to
 * analytics, holds a BitmapCache that is released on destroy, and handles screens opened from a
 * notification. onCreate reads INTENT_ALARM_LAUNCH_KEY into launchedByAlarm; such screens open the
 * activity list when they finish, and Back finishes them. Each resume compares the current profile
 * with the stored one and calls onUserChanged with the result.
 */
package com.tornero.pai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tornero.base.ActivityRouter;
import com.tornero.base.AppConstants;
import com.tornero.base.BitmapCache;
import com.tornero.base.UserSession;
import com.tornero.content.UserProfile;
import com.tornero.custom.ThirdPartyLoginDialog;
import com.solmevia.utility.AnalyticsUtil;

/**
 * 
 * Activity BASE
 */
public abstract class LookleBaseActivity extends Activity {
	public BitmapCache loader = new BitmapCache();
	protected UserProfile userProfile = null;
	protected boolean launchedByAlarm = false;
	private ThirdPartyLoginDialog dialog = null;

	public void refreshUserProfile() {
		UserProfile up = UserSession.getCurrentProfile();
		// Profiles are compared by reference. A new object with the same data counts as a change,
		// and null followed by null does not.
		if (up != userProfile) {
			userProfile = up;
			onUserChanged(true);
		} else {
			onUserChanged(false);
		}
	}

	abstract public void onUserChanged(boolean userChanged);

	/**
	 * The dialog is kept in a field so that onActivityResult can pass the Weibo SSO result to it.
	 */
	public void showDialog() {
		dialog = new ThirdPartyLoginDialog(LookleBaseActivity.this,
				new ThirdPartyLoginDialog.OnCloseListener() {
					@Override
					public void onClose() {
					}
				});

		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserSession.ensureSession(getApplicationContext());
		launchedByAlarm = getIntent().getBooleanExtra(
				"INTENT_ALARM_LAUNCH_KEY", false);
		userProfile = UserSession.getCurrentProfile();
	}

	@Override
	protected void onResume() {
		UserProfile up = UserSession.getCurrentProfile();
		if (up != userProfile) {
			userProfile = up;
			onUserChanged(true);
		} else {
			onUserChanged(false);
		}
		AnalyticsUtil.trackResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		AnalyticsUtil.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loader.finalize();
	}

	@Override
	public void finish() {

		// Every finish on a screen launched from a notification first starts the activity list, so
		// the user lands on the home list and not outside the app.
		if (launchedByAlarm)
			ActivityRouter.startActList(this);

		super.finish();
	}

	// 捕获返回键, 由通知启动时返回首页并关闭当前界面.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without the alarm flag, Back keeps the default Activity behaviour.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && launchedByAlarm) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login dialog handles this result; it is forwarded only while the dialog exists.
		if (requestCode == AppConstants.weiboSsoRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				if (dialog != null) {
					dialog.handleActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
