/*
 * Polls the server in the background for notices and turns each one into a status-bar
 * notification. `onCreate` and `onStart` call `schedulePoll`, which posts a delayed message to the
 * static `pollHandler`. Each message starts an `AlarmPollTask`, which pulls notices with
 * `WebApi.pullNotices` off the UI thread. It then dispatches each item by type to a notify method
 * feeding `showNotification`, and posts the next message of the same mode. The static
 * `pollHandler`, `notificationManager` and `lastSyncTime` are shared by the static helpers and the
 * running instance; `onDestroy` clears the handler so the chain of polls ends.
 */
package com.tornero.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.tornero.base.AppInfo;
import com.tornero.base.AppPreferences;
import com.tornero.base.UserSession;
import com.tornero.content.MessageBoxContent;
import com.tornero.content.MessageBoxItemContent;
import com.tornero.content.UserProfile;
import com.tornero.net.WebApi;
import com.tornero.pai.AlarmInitActivity;
import com.tornero.pai.IKanApplication;
import com.tornero.pai.R;
import com.tornero.pai.activity.ActListActivity;
import com.tornero.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class AlarmService extends Service  {
	// 通知ID定义段
	public final static int HOME_NOTIFY_ID = 6527;		// HOME类通知ID
	/**
	 * Each category adds a random offset below 100000 to its base, so category ranges do not
	 * overlap. For example, comment IDs fall in 200000 to 299999.
	 */
	public final static int VOTE_UP_ID_BASE = 100000;	// 点赞消息通知ID
	public final static int COMMENT_ID_BASE = 200000;	// 评论类型消息ID
	public final static int FOLLOW_ID_BASE = 300000;	// 关注类消息ID
	public final static int CHAT_ID_BASE = 400000;		// 聊天类消息ID
	public final static int SCORE_ID_BASE = 500000;		// 积分金币消息ID
	
	// 定时器申明
	private static NotificationManager notificationManager;
	/**
	 * 30 seconds between polls in normal mode.
	 */
	private static final long NORMAL_POLL_MS = 30000;		// 正常轮循
	/**
	 * 120 seconds between polls in quiet mode.
	 */
	private static final long QUIET_POLL_MS = 120000;		// 低频轮询
	/**
	 * Logged-out pulls are at least 10 minutes apart.
	 */
	private static final long IDLE_THRESHOLD_MS = 600000;	// 非轮询时间超过,才将连接到服务器
	private static final int MSG_NORMAL_POLL = 0;
	private static final int MSG_QUIET_POLL = 1;
	private static final int MSG_RESERVED = 2;
	/**
	 * Static so the static `schedulePoll` and `cancelPolls` can reach it. While it is null, before
	 * `onCreate` or after `onDestroy`, those methods do nothing.
	 */
	private static Handler pollHandler = null;				// 定时器Handler
	/**
	 * Time of the last pull; for logged-out users it gates the next one.
	 */
	private static long lastSyncTime = 0;
	private AlarmPollTask pollTask = null;					// 轮询
	
	// 通知控制
	int lastErrorCode = 0;
	int pendingCount = 0;
	int retryCount = 0;
	/**
	 * Reset to true at the start of each poll, so in a batch only the first notification makes
	 * sound, apart from chat items, which always do.
	 */
	boolean soundPending = true;		// 本轮通知是否出声

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("AlarmService", "intent");
		// Binding is not supported; the service is only started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("AlarmService", "service onCreate");
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The handler binds to the thread running `onCreate`, so each poll task is started from
		// that thread.
		createPollHandler();
		schedulePoll();
	}
	
	@Override
	public void onDestroy() {
		Log.i("AlarmService", "service onDestroy");
		if(notificationManager != null){
			notificationManager.cancelAll();
		}
		cancelPolls();
		// A poll still on its way then finds no handler to schedule the next one on
		pollHandler = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("AlarmService", "service onStart");
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Starting the service again reschedules. `schedulePoll` removes any pending poll message
		// first, so repeated starts do not stack polling chains.
		schedulePoll();
		super.onStart(intent, startId);
	}
	
	// 判断是否是工作时间
	public boolean isInActiveHours(){
		// All three dates are put on the same fixed calendar day, so only the time of day is
		// compared. Example: with a window of 22:00 to 07:00, the end moves to the next day. A
		// current time of 03:00 lies before the start, moves to the next day and falls inside, so
		// the result is true. At 12:00 it also moves but lies after 07:00, so the result is false.
		boolean bReturn = false;
		Date curDate = new Date();
		Date startDate = new Date();
		Date endDate = new Date();

		// 当前时间
		curDate.setYear(2011);
		curDate.setMonth(9);
		curDate.setDate(18);
		
		// 获取配置时间
		int startHour = AppPreferences.getNotificationStartHour();
		int startMinute = AppPreferences.getNotificationStartMinute();
		int endHour = AppPreferences.getNotificationEndHour();
		int endMinute = AppPreferences.getNotificationEndMinute();
		
		// 根据启动时间与结束时间判定是否启动
		startDate.setYear(2011);
		startDate.setMonth(9);
		startDate.setHours(startHour);
		startDate.setMinutes(startMinute);
		endDate.setYear(2011);
		endDate.setMonth(9);
		endDate.setHours(endHour);
		endDate.setMinutes(endMinute);
		// A start later than the end means the window crosses midnight, so the end is placed on
		// the following day.
		if (startHour < endHour){
			startDate.setDate(18);
			endDate.setDate(18);
		} else if (startHour > endHour) {
			startDate.setDate(18);
			endDate.setDate(19);
		} else if (startHour == endHour){
			if (startMinute < endMinute) {
				startDate.setDate(18);
				endDate.setDate(18);
			} else if (startMinute > endMinute){
				startDate.setDate(18);
				endDate.setDate(19);
			}
		}
		
		// Before the start the time belongs to the next day's part of a window past midnight
		if (curDate.getTime() < startDate.getTime()){
			curDate.setDate(19);
		}
		// Both ends of the window count as inside.
		if (curDate.getTime() >= startDate.getTime() && curDate.getTime() <= endDate.getTime()){
			bReturn = true;
		}
		
		return bReturn;
	}
	
	// 将推送的类型序列化成字符串
	public static String buildPushTypes(String uid){
		String strTypes = null;
		
		// With all notifications turned off, this returns an empty string, which the poll task
		// treats as nothing to pull.
		if (!AppPreferences.isProgramAllNotify()){
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		// 未登录时,不加入用户相关类型
		if (uid == null || uid.equals("")) {
			// 加入类型 do nothing
		} else {
			// 用户是否允许关注的微提醒
			if (AppPreferences.isAttentionMeNotify()){
				// The user-specific types are added only when a user ID is given; score is always
				// included for a logged-in user.
				builder.append("follow,");
			}
			
			// 用户是否允许回复微提醒
			if (AppPreferences.isCommentReplyNotify()){
				builder.append("comment,");
			}
			
			// 用户是否允许接收消息	
			if (AppPreferences.isNewMessageNotify()){
				builder.append("chat,");
			}
			
			// 是否允许用户接收赞的微提醒
			if (AppPreferences.isVoteUpNotify()){
				builder.append("vote_up,");
			}
			
			// 积分的提醒
			builder.append("score,");
		}

		// 转首页
		builder.append("to_home,");
				
		// 进入直播间
		builder.append("to_liveroom,");
		
		// 去掉末尾的逗号
		if ((builder != null) && (builder.toString() != null) && (builder.toString().length() > 0)){
			// The two types appended unconditionally keep the builder non-empty here, so only the
			// trailing comma is dropped. A logged-in user with only replies enabled gets
			// "comment,score,to_home,to_liveroom".
			strTypes = builder.toString().substring(0, builder.toString().length() - 1);
		}
		
		return strTypes;
	}
	
	// 事件处理
	public void createPollHandler(){
		// Each poll message starts a new task that carries the message's mode and interval.
		// Messages with any other code are ignored.
		pollHandler = new Handler() {   
            public void handleMessage(Message msg) {   
            	if (msg.what == MSG_NORMAL_POLL ) {
            		pollTask = new AlarmPollTask(MSG_NORMAL_POLL, NORMAL_POLL_MS);
            		pollTask.execute();
            	} else if (msg.what == MSG_QUIET_POLL ){
            		pollTask = new AlarmPollTask(MSG_QUIET_POLL, QUIET_POLL_MS);
            		pollTask.execute();
            	}
                super.handleMessage(msg);   
            }   
        };
	}
	
	// 取消自动轮询
	public static void cancelPolls(){
		if (pollHandler != null){
			pollHandler.removeMessages(MSG_NORMAL_POLL);
			pollHandler.removeMessages(MSG_QUIET_POLL);
		}
	}
	
	// 调度轮询
	public static void schedulePoll(){
		if (pollHandler != null){
			// Clears pending polls first, so at most one poll message is queued. The first poll
			// follows after 10 seconds in either mode; `AppUtils.normalPolling` decides the mode.
			cancelPolls();
			if (AppUtils.normalPolling){
				pollHandler.sendEmptyMessageDelayed(MSG_NORMAL_POLL, NORMAL_POLL_MS/3);
			} else {
				pollHandler.sendEmptyMessageDelayed(MSG_QUIET_POLL, NORMAL_POLL_MS/3);
			}
		}
	}
	
	// 取消提醒
	public static void cancelReminder(){
		if (notificationManager != null){
			notificationManager.cancel(8527);
		}
	}
	
	// 取消所有提醒
	public static void cancelAllNotifications(){
		if (notificationManager != null){
			notificationManager.cancelAll();
		}
	}
	
	public String formatNow(){
		Date dt = new Date();
		// Hours and minutes are not zero-padded: 9:05 becomes "9:5".
		return "" + dt.getHours() + ":" + dt.getMinutes();
	}
		
	public static void cancelNotificationById(int nID){
		if (notificationManager != null){
			notificationManager.cancel(nID);
		}
	}
	
	// 消息：提醒接口
	public void notifyChat(MessageBoxItemContent item, boolean bSound){	
		Random rnd = new Random();
		// Two notifications that draw the same offset share an ID, and the later one replaces the
		// earlier.
		int nRnd = rnd.nextInt(100000);
		
		showNotification(item.getContent(), item, CHAT_ID_BASE + nRnd, R.drawable.icon, bSound);
	}
	
	// 消息：关注接口
	public void notifyFollow(MessageBoxItemContent item, boolean bSound){
		Random rnd = new Random();
		int nRnd = rnd.nextInt(100000);

		showNotification(item.getContent(), item, FOLLOW_ID_BASE + nRnd, R.drawable.icon, bSound);
	}
	
	// 消息：评论接口
	public void notifyComment(MessageBoxItemContent item, boolean bSound){
		Random rnd = new Random();
		int nRnd = rnd.nextInt(100000);

		showNotification(item.getContent(), item, COMMENT_ID_BASE + nRnd, R.drawable.icon, bSound);
	}
	
	// 消息：积分金币接口
	public void notifyScore(MessageBoxItemContent item, boolean bSound){
		Random rnd = new Random();
		int nRnd = rnd.nextInt(100000);

		showNotification(item.getContent(), item, SCORE_ID_BASE + nRnd, R.drawable.icon, bSound);
	}
	
	// 消息：赞接口
	public void notifyVoteUp(MessageBoxItemContent item, boolean bSound){
		Random rnd = new Random();
		int nRnd = rnd.nextInt(100000);

		showNotification(item.getContent(), item, VOTE_UP_ID_BASE + nRnd, R.drawable.icon, bSound);
	}
	
	// 消息：首页推荐
	public void notifyHome(MessageBoxItemContent item, boolean bSound){
		// Home and live-room notices share one fixed ID, so only the latest of them stays visible.
		showNotification(item.getContent(), item, HOME_NOTIFY_ID, R.drawable.icon, bSound);
	}
	
	// 消息：进入直播间
	public void notifyLiveRoom(MessageBoxItemContent item, boolean bSound){
		showNotification(item.getContent(), item, HOME_NOTIFY_ID, R.drawable.icon, bSound);
	}
	
	// 消息：发送去服务器请求
	private class AlarmPollTask extends AsyncTask<Void, Void, Boolean>	{
		/**
		 * The interval and mode are reused in `onPostExecute` to schedule the next poll.
		 */
		long intervalMs;
		int mode;
		/**
		 * Read as `this.result` in `onPostExecute`, whose parameter has the same name.
		 */
		private MessageBoxContent result = null;
		
		AlarmPollTask(int mode, long intervalMs) {
			this.intervalMs = intervalMs;
			this.mode = mode;
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {			
			Log.i("AlarmService", "service doInBackground");
			
			// Uses the application context because the task has no activity.
			UserSession.ensureSession(IKanApplication.appContext);
			
			String uid = "";
			String token = "";
			UserProfile profile = UserSession.getCurrentProfile();
			if(profile != null){
				uid = profile.getId();
				token = profile.getToken();
			}
			
			// PULL数据来源
 			if (uid.equals("")|| token.equals("")) {
				if (isInActiveHours()) {
					long now = System.currentTimeMillis();
					if (now - lastSyncTime > IDLE_THRESHOLD_MS) {
						lastSyncTime = now;
						String types = buildPushTypes("");
						if (types != null && !types.equals("")) {
							result = WebApi.pullNotices(uid, token, UserSession.getLastMsgTime(IKanApplication.appContext), types);
						}
					}
				}
			} else {	
				// Logged in: normal mode always pulls; quiet mode pulls only inside active hours.
				if (mode != MSG_QUIET_POLL || isInActiveHours()) {
					String types = buildPushTypes(uid);
					if (types != null && !types.equals("")) {
						lastSyncTime = System.currentTimeMillis();
						result = WebApi.pullNotices(uid, token, UserSession.getLastMsgTime(IKanApplication.appContext),  types);
					}
				} 
			}
			
			// The outcome travels in the `result` field, not in the return value.
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before each pull and re-arms sound for the coming batch.
			soundPending = true;
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			Log.i("AlarmService", "service onPostExecute");
 			if (this.result != null) {				
 				ArrayList<MessageBoxItemContent> data = this.result.getData();
 				if (data != null && data.size() > 0) {
 					int nTotal = data.size();
 					
 					// Unread total is parsed with 0 as the second argument.
 					ActListActivity.setMessageCount(AppInfo.parseInt(this.result.getTotal_not_read(), 0));
 					Log.i("AlarmService", "获取到" + nTotal + "消息");		
 					// The first item's creation time is stored and sent with the next pull.
 					UserSession.setLastMsgTime(IKanApplication.appContext, data.get(0).getCreated_microtime());
 					
 					for(int i = 0; i < data.size(); i++){
 						MessageBoxItemContent item = data.get(i);
 						
 						if (item.getType().equals("chat")){
 							// Example batch of vote_up, chat, follow: vote_up sounds, chat always
 							// sounds, follow is silent. Items of unknown type are skipped and do
 							// not use up the sound.
 							notifyChat(item, true);
 							soundPending = false;
 						} else if (item.getType().equals("vote_up")){
 							notifyVoteUp(item, soundPending);
 							soundPending = false;
 						} else if (item.getType().equals("follow")){
 							notifyFollow(item, soundPending);
 							soundPending = false;
 						} else if (item.getType().equals("comment")){
 							notifyComment(item, soundPending);
 							soundPending = false;
 						} else if (item.getType().equals("to_home")){
 							notifyHome(item, soundPending);
 							soundPending = false;
 						} else if (item.getType().equals("to_liveroom")){
 							notifyLiveRoom(item, soundPending);
 							soundPending = false;
 						} else if (item.getType().equals("score")){
 							notifyScore(item, soundPending);
 							soundPending = false;
 						}
 					}
 				}
 			}
 			
			// Rescheduled even when nothing was fetched, unless the service has stopped or was
			// started again and so has scheduled the next poll itself.
			if (pollHandler != null && !pollHandler.hasMessages(MSG_NORMAL_POLL) && !pollHandler.hasMessages(MSG_QUIET_POLL)) {
				// The message code is the task's mode, so a chain started in quiet mode stays
				// quiet until `schedulePoll` runs again.
				pollHandler.sendEmptyMessageDelayed(mode, intervalMs);
			}
		}
	}

	// 消息处理
	private void showNotification(String text, MessageBoxItemContent item, int nID, int nIconID, boolean bSound){		
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性   
        Notification notification =new Notification(nIconID,   
                AppInfo.getAppName() + "提示",   
                System.currentTimeMillis());   
        //通知被点击后，自动消失   
        notification.flags |= Notification.FLAG_AUTO_CANCEL;   

        // 定义点击通知的Intent
        Intent notificationIntent = new Intent(this, AlarmInitActivity.class);
        // Using the notification ID as the request code gives each ID its own `PendingIntent`;
        // `FLAG_UPDATE_CURRENT` refreshes the extras when an ID is reused.
        notificationIntent.putExtra("INTENT_NOTIFY_CONTENT_KEY", item);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        PendingIntent contentIntent = PendingIntent.getActivity(this, nID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);   

		// 定义状态栏的显示信息和PendingIntent   
		notification.setLatestEventInfo(this, AppInfo.getAppName()+"提示", text, contentIntent); 
		
        // A sounding notification also flashes lights; a silent one keeps no defaults.
        if (bSound){
            notification.defaults = Notification.DEFAULT_SOUND;
            // 设置闪灯效果
            notification.defaults |= Notification.DEFAULT_LIGHTS;
        }
	        
        if(notificationManager!=null){
        	notificationManager.notify(nID, notification); 
        }   
	}
}
