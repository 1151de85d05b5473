/*
 * Provides the shared splash stage for both init activities. It restores the session, shows the
 * init layout, runs a fade-in and creates the app's storage folders. The animation's end adds 1 to
 * stepCount and the first onUserChanged adds 2, and each sends the new count to the subclass's
 * messageHandler, which acts at 3. Subclasses must assign messageHandler in onCreate, before
 * either event sends its message.
 */
package com.tornero.pai;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornero.base.AppConstants;
import com.tornero.base.UserSession;
import com.tornero.util.AppUtils;

import java.io.File;

/**
 * InitActivity初始化并配置布局
 * 
 */
public class InitBaseActivity extends LookleBaseActivity {

	LinearLayout loginRoot;
	/**
	 * Counts splash progress: 1 or 2 after one event, 3 after both.
	 */
	int stepCount = 0;
	Handler messageHandler;
	public boolean alarmMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate because LookleBaseActivity.onCreate reads the current profile
		// from the session.
		UserSession.restoreSession(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init);
		bindViews();

		startSplashAnimation();

		// mkdir creates only the last path segment, and each folder here is created only if it is
		// missing.
		File rootFolder = new File(AppConstants.rootDir);
		if (!rootFolder.exists()) {
			rootFolder.mkdir();
		}
		File imageFolder = new File(AppConstants.imageDir);
		if (!imageFolder.exists()) {
			imageFolder.mkdir();
		}
		File imageVersionFolder = new File(AppConstants.imageVersionDir);
		if (!imageVersionFolder.exists()) {
			imageVersionFolder.mkdir();
		}
		File xmlFolder = new File(AppConstants.xmlDir);
		if (!xmlFolder.exists()) {
			xmlFolder.mkdir();
		}
		File audioFolder = new File(AppConstants.audioDir);
		if (!audioFolder.exists()) {
			audioFolder.mkdir();
		}
		File videoFolder = new File(AppConstants.videoDir);
		if (!videoFolder.exists()) {
			videoFolder.mkdir();
		}
		File dcimFolder = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
						+ "/CrazyPai/");
		if (!dcimFolder.exists()) {
			dcimFolder.mkdir();
		}

	}

	private void bindViews() {
		loginRoot = (LinearLayout) findViewById(R.id.init_login_root);
	}

	void startSplashAnimation() {
		AlphaAnimation splashAnimation = new AlphaAnimation(0.1f, 1.0f);
		// 设置动画播放时间
		splashAnimation.setDuration(1500);
		RelativeLayout root = (RelativeLayout) findViewById(R.id.init_root);
		// 开始播放动画
		root.startAnimation(splashAnimation);
		splashAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				// The network check runs when the fade starts, and a missing connection shows a
				// long toast without stopping startup.
				if (!AppUtils.isNetworkConnected(InitBaseActivity.this)) {
					AppUtils.showToast("网络连接错误,请检查网络", 30000);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each animation end adds 1 and sends the new value.
				stepCount++;
				Message msg = new Message();
				msg.what = stepCount;
				msg.setTarget(messageHandler);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * The check for stepCount <= 1 makes only the first call count. Later resumes find stepCount
	 * at 2 or 3 and send nothing more.
	 */
	void advanceStep() {
		if (stepCount <= 1) {
			stepCount = stepCount + 2;
			Message msg = new Message();
			msg.what = stepCount;
			msg.setTarget(messageHandler);
			msg.sendToTarget();
		}
	}

	// 捕获返回键, 直接退出应用程序.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back quits the whole app from the splash, instead of using LookleBaseActivity's
		// notification handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			AppQuitHelper.quitApp(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Called from LookleBaseActivity.onResume, so the first resume moves the splash forward
	 * whether or not the user changed.
	 */
	@Override
	public void onUserChanged(boolean userChanged) {
		advanceStep();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
