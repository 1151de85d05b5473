/*
 * Uploads one picture in the background and mirrors its progress in a custom status-bar
 * notification. startUpload must run first: it builds the notification, the manager, a random
 * notification id and the progress Handler, and only then starts UploadTask, which reads those
 * fields. The Handler is passed to WebApi.uploadPicture; values 1 to 99 redraw the bar, and 9527
 * switches the notification to a tap-to-retry entry. On success the notification is cancelled, a
 * toast is shown and an upload-success broadcast carries the act id.
 */
package com.tornero.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.tornero.content.AddPicResultContent;
import com.tornero.content.UserProfile;
import com.tornero.net.WebApi;
import com.tornero.pai.R;
import com.tornero.pai.activity.SendPicActivity;
import com.tornero.util.AppUtils;

import java.util.Random;

public class PicUploader {
	
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	private Handler handler = null;
	private Context context = null;
	private String picPath = null;
	private String actId = null;
	private String comment = null;
	private int notificationId;
	private UserProfile userProfile;
	public PicUploader(Context pContext, String actId, String picPath, String comment) {
		super();
		this.context = pContext;
		this.actId = actId;
		this.picPath = picPath;
		this.comment = comment;
	}

	/**
	 * Order matters: buildNotification creates handler and notificationManager, which
	 * doInBackground and onUploadResult use without checking for null.
	 */
	public void startUpload() {
		buildNotification();
		new UploadTask().execute();
	}

	public class UploadTask extends AsyncTask<Void, Void, Void> {
		
		private AddPicResultContent uploadResult = null;

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and takes the session profile as it stands when the task
			// starts; its id and token authenticate the upload.
			userProfile = UserSession.getCurrentProfile();
			uploadResult = WebApi.uploadPicture(userProfile.getId(),
					userProfile.getToken(), actId, picPath, comment, handler);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, so the notification and toast work in
			// onUploadResult happens there.
			onUploadResult(result);
			super.onPostExecute(result);
		}

		protected void onUploadResult(Void result) {
			// Any result that AppInfo.checkResult rejects, including a null result, takes the
			// failure path through the same Handler the progress updates use.
			if (AppInfo.checkResult(this.uploadResult, null, false)) {
				// delete origin sending pictures according to pic of result
				AppInfo.removeUploadedPic(picPath, uploadResult.getData().getPic());

				notificationManager.cancel(notificationId);
				AppUtils.showToast( "上传图片成功", 10);
				broadcastSuccess();
			} else {
				// Sending 9527 makes the handler's failure branch turn the notification into a
				// draft-box entry.
				handler.sendEmptyMessage(9527);
			}
		}
	}

	/**
	 * Nothing is posted here; the notification first appears when the handler receives a progress
	 * value from 1 to 99, or the failure code.
	 */
	public void buildNotification() {
		// 根据构造函数，声明一个Notification对象
		notification = new Notification(R.drawable.icon, "开始上传图片",
				System.currentTimeMillis());

		// 根据描述可知,此时通知已通知的实际方式(即是否有声音,震动等),所以需手动指定
		// 不先从构造参数中传入
		notification.icon = R.drawable.icon;

		// Notification类有一个成员变量：RemoteViews contentView;
		// 指定状态栏的大视图，用以显示更为丰富大界面效果
		// 该对象的创建需要一个包名以及一个布局文件
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_upload_pic);
		// 使用该对象，就可为状态视图项设置具体的值
		notification.contentView.setProgressBar(R.id.upload_progress_bar, 100,
				0, false);
		notification.contentView.setTextViewText(R.id.upload_progress_text,
				"图片上传中");

		// 注意：点击通知栏后，不会做任何的跳转，所以我们需要注册一个intent
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(context, "");

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 参数：上下文，requestCode,压入等Intent,标志
		// 将pendingIntent对象，设置到notification中，在下拉状态栏时显示
		notification.contentIntent = contentIntent;

		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 根据系统服务的类型获取一个NotificationManager
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 参数一：将通知显示到状态栏所携带的ID值，用于控制任务。
		Random rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());

		// The random id can be negative or zero; it is also the request code of the draft
		// PendingIntent, so drafts from two uploads keep separate intents under
		// FLAG_UPDATE_CURRENT.
		notificationId = rnd.nextInt();

		// 接受上传进度条handler
		// 通过Handler不断修改Notification来更新进度条信息
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 此处根据msg的what，来决定更新视图
				if (msg.what < 100 && msg.what > 0) {
					notification.contentView.setProgressBar(
							R.id.upload_progress_bar, 100, msg.what, false);
					notification.contentView.setTextViewText(
							R.id.upload_progress_text, "图片上传中 :" + msg.what + "%");

					// 加载notification，之后若有当前id的修改消息，就会直接更新该条目
					notificationManager.notify(notificationId, notification);
				}
				// 上传失败时，则出现该界面
				else if (msg.what == 9527) {
					notification.contentView.setViewVisibility(
							R.id.upload_progress_bar, View.GONE);
					notification.contentView.setTextViewText(
							R.id.upload_progress_text, "上传失败,点击进入草稿箱 ");

					// The extras carry the act id, path and comment back to SendPicActivity so the
					// user can resend the same picture.
					Intent i = new Intent(context, SendPicActivity.class);
					i.putExtra("INTENT_JUMP_ACT_ID_KEY", actId);
					i.putExtra("INTENT_JUMP_PIC_PATH_KEY", picPath);
					i.putExtra("INTENT_JUMP_PIC_COMMENT_KEY", comment);

					PendingIntent draftIntent = PendingIntent.getActivity(
							context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
					// 用于重新启动送照片活动
					notification.contentIntent = draftIntent;

					// 修改通知
					notificationManager.notify(notificationId, notification);
				}
			}
		};
	}

	public void broadcastSuccess() {
		Intent intent = new Intent("com.dremix.uploadsuccess");
		intent.putExtra("INTENT_JUMP_ACT_ID_KEY", actId);
		context.sendBroadcast(intent);
	}
}
