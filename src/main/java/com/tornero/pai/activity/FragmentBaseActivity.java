/*
 * Base for fragment-hosting activities that keeps a cached user profile in step with the session,
 * records resume and pause analytics, and reopens the activity list when the screen was launched
 * from an alarm. Subclasses implement onProfileChanged, which onResume and refreshUserProfile call
 * with true only when the session's current profile is a different object from the cached one. The
 * alarm flag is read from the launch intent in onCreate and checked by finish and the back key.
 * showDialog keeps its login dialog in a field so onActivityResult can forward the matching SSO
 * result to it.
 */
package com.tornero.pai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.tornero.base.ActivityRouter;
import com.tornero.base.AppConstants;
import com.tornero.base.BitmapCache;
import com.tornero.base.UserSession;
import com.tornero.content.UserProfile;
import com.tornero.custom.ThirdPartyLoginDialog;
import com.solmevia.utility.AnalyticsUtil;

public abstract class FragmentBaseActivity extends FragmentActivity {
	
	/**
	 * Set in onCreate from the launch intent's alarm extra; when true, finish opens the activity
	 * list before closing this screen.
	 */
	protected boolean autoLaunchFromAlarm = false;
	public BitmapCache baseHelper = new BitmapCache();
	
	protected UserProfile userProfile = null; 
	private ThirdPartyLoginDialog dialog = null;
	
	public abstract void onProfileChanged(boolean changed);
	
	public void refreshUserProfile() {
		UserProfile curProfile = UserSession.getCurrentProfile();
		// Reference comparison: a replaced profile object counts as changed even if its contents
		// match, and null against null counts as unchanged.
		if (curProfile != userProfile) {
			userProfile = curProfile;
			this.onProfileChanged(true);
		} else {
			this.onProfileChanged(false);
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserSession.ensureSession(getApplicationContext());
		autoLaunchFromAlarm = getIntent().getBooleanExtra("INTENT_ALARM_LAUNCH_KEY", false);
		// Seeds the cache so the first onResume reports false unless the session profile changed
		// in between.
		userProfile = UserSession.getCurrentProfile();
	}

	protected void onResume() {
		UserProfile curProfile = UserSession.getCurrentProfile();
		if (curProfile != userProfile) {
			userProfile = curProfile;
			this.onProfileChanged(true);
		} else {
			this.onProfileChanged(false);
		}
		AnalyticsUtil.trackResume(this);
		super.onResume();
	}
	
	protected void onPause() {
		AnalyticsUtil.trackPause(this);
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		
		baseHelper.finalize();
	}

	public void finish() {
		if (autoLaunchFromAlarm) {
			ActivityRouter.startActList(this);
		}
		super.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only for alarm launches, going through finish so the activity list
		// is opened; any other key, or back without the flag, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (autoLaunchFromAlarm) {
				finish();
				
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void showDialog(){
		// Kept in a field because onActivityResult must hand the SSO result to this dialog; the
		// close listener does nothing.
		dialog = new ThirdPartyLoginDialog(this, new ThirdPartyLoginDialog.OnCloseListener() {
			
			@Override
			public void onClose() {
				
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded only for a successful Weibo SSO request, and only once showDialog has created
		// a dialog.
		if (requestCode == AppConstants.weiboSsoRequestCode && resultCode == RESULT_OK) {
			if (dialog != null) {
				dialog.handleActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
