/*
 * Sets up process-wide state at startup and provides main-thread handlers that other code posts
 * messages to. onCreate publishes the application context and instance as statics and initializes
 * DataHelper with that context. It also shows HttpHelper errors as toasts and gives imageHandler
 * to ImageLoader, so loaded bitmaps are cached and placed in their views. finishDelayed and
 * startActivityDelayed queue an activity finish after 150 ms or an activity start after 200 ms.
 */
package com.tornero.pai;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.tornero.base.BitmapCache;
import com.tornero.data.DataHelper;
import com.tornero.image.ImageLoader;
import com.tornero.net.HttpHelper;
import com.tornero.net.HttpStatusException;
import com.tornero.util.AppUtils;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

public class IKanApplication extends Application {
	public static final String TAG = "IKanApplication";

	public static Context appContext;
	public static Application appInstance;

	/**
	 * Describes one image load: the source url, the target view, the loaded bitmap, a fallback
	 * bitmap and the cache to store the result in. setCancelled(true) blocks only the view update.
	 */
	public static class ImageRequest {
		public Bitmap bitmap = null;
		public Bitmap defaultBitmap = null;
		public ImageView imageView = null;
		public String url = null;
		public BitmapCache cache = null;
		private boolean cancelled = false;

		public ImageRequest(String url, ImageView view, Bitmap bitmap,
				Bitmap defaultBitmap, BitmapCache cache) {
			this.bitmap = bitmap;
			this.defaultBitmap = defaultBitmap;
			this.imageView = view;
			this.url = url;
			this.cache = cache;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		public boolean isCancelled() {
			return cancelled;
		}
	};

	private static Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ImageRequest imageRequest = (ImageRequest) msg.obj;
			// The bitmap is cached even when the request was cancelled, so a completed download is
			// still kept. The view is updated only for a non-cancelled request with a non-null
			// bitmap, so a null bitmap leaves the current image in place.
			if (imageRequest != null && imageRequest.cache != null
					&& imageRequest.bitmap != null) {
				imageRequest.cache.putBitmap(imageRequest.url,
						imageRequest.bitmap);
			}

			if (imageRequest != null && imageRequest.imageView != null
					&& !imageRequest.isCancelled()) {
				if (imageRequest.bitmap != null) {
					imageRequest.imageView.setImageBitmap(imageRequest.bitmap);
				}
			}
		}
	};

	/**
	 * Bundles the activity and the intent so that a single Message obj can carry both to
	 * intentHandler.
	 */
	static class PendingStart {
		public Activity activity;
		public Intent intent;

		public PendingStart(Activity activity, Intent intent) {
			this.activity = activity;
			this.intent = intent;
		}
	};

	private static Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Activity activity = (Activity) msg.obj;
			if (activity != null) {
				activity.finish();
			}
		}
	};

	private static Handler intentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final PendingStart start = (PendingStart) msg.obj;
			// A start with a null activity or a null intent is dropped silently when the message
			// is delivered.
			if (start != null && start.activity != null && start.intent != null) {
				start.activity.startActivity(start.intent);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		appInstance = this;
		// The DataHelper instance is stored in AppUtils and initialized with appContext, which is
		// why appContext is assigned first.
		AppUtils.dataHelper = DataHelper.getInstance();
		AppUtils.dataHelper.init(appContext);

		HttpHelper.setErrorHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages sent to this error handler must carry an HttpStatusException in obj,
				// because the cast and getMessage run without a null check.
				HttpStatusException exception = (HttpStatusException) msg.obj;
				AppUtils.showToast(exception.getMessage(), 10);

				super.handleMessage(msg);
			}
		});

		// Messages sent to imageHandler must carry an ImageRequest in obj.
		ImageLoader.setHandler(imageHandler);

		// 新回复以对话框提示
		UMFeedbackService.enableNewReplyNotification(appContext,
				NotificationType.AlertDialog);
		// 显示返回按钮
		UMFeedbackService.setGoBackButtonVisible();
	}

	/**
	 * A null activity is ignored when the message is delivered.
	 */
	public static void finishDelayed(final Activity activity) {
		Message msg = finishHandler.obtainMessage();
		msg.what = 0;
		msg.obj = activity;
		finishHandler.sendMessageDelayed(msg, 150);
	}

	public static void startActivityDelayed(final Activity activity,
			final Intent intent) {
		final Message msg = intentHandler.obtainMessage();
		msg.what = 0;
		msg.obj = new PendingStart(activity, intent);
		intentHandler.sendMessageDelayed(msg, 200);
	}

}
