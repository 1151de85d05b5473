/*
 * Wraps Android SharedPreferences for the app's persisted settings. Each getter opens a named
 * private preferences file and reads one key with a built-in default. Each setter writes one key
 * and calls commit, which writes synchronously. The files are "config" for general flags and the
 * last login date, newUserFile for onboarding and version flags, notificationSettingFile for the
 * quiet window and notification switches, a file named by firstPublishInfoKey, and
 * messageMergeFile for per-tag counts. Most methods go through IKanApplication.appContext, so that
 * must be set before they are called; methods that take an Activity use that activity's context
 * instead. Small helpers at the end format times and convert booleans to and from "0"/"1" flags.
 */
package com.tornero.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tornero.pai.IKanApplication;
import com.tornero.util.AppUtils;

import java.util.Date;

public class AppPreferences {
	
	/**
	 * Name of the preferences file that holds every notification key below. Key strings are what
	 * is stored on the device, so renaming one hides the saved value and the getter falls back to
	 * its default.
	 */
	public static final String notificationSettingFile = "notification_setting";

	//以下键为notificationSetting
	public static final String notificationStartHourKey = "notification_setting_time_start_hour";
	public static final String notificationStartMinuteKey = "notification_setting_time_start_minute";
	public static final String notificationEndHourKey = "notification_setting_time_end_hour";
	public static final String notificationEndMinuteKey = "notification_setting_time_end_minute";
	public static final String notificationAttentionMeKey = "notification_setting_attention_me";
	public static final String notificationNewMessageKey = "notification_setting_new_message";
	public static final String notificationCommentReplyKey = "notification_setting_comment_reply";
	public static final String notificationVoteUpKey = "NOTIFICATION_SETTING_VOTE_UP_TAG";
	public static final String notificationProgramAllKey = "notification_program_all_notify";

	//以下键为shareSetting
	public static final String shareSinaStateKey = "SHARE_SINA_STATE_TAG";
	public static final String shareTencentStateKey = "SHARE_TENCENT_STATE_TAG";
	public static final String shareQzoneStateKey = "SHARE_QQZONE_STATE_TAG";
	public static final String shareWeixinStateKey = "SHARE_WEIXIN_STATE_TAG";
	
	/**
	 * Used both as the preferences file name and as the key inside that file.
	 */
	public static final String firstPublishInfoKey = "FIRST_PUBLISH_INFO_TAG1";
	
	public static final String messageMergeFile	= "message_merge";
	
	private static final String configFile = "config";
	
	/**
	 * Only getLastLoginDate reads this key; no method of this class writes it.
	 */
	private static final String lastLoginDateKey = "LAST_LOGIN_DATE_KEY";
	
	/**
	 * A flag that was never stored reads as enabled, so turning one off needs an explicit
	 * setConfigBoolean(key, false).
	 */
	public static boolean getConfigBoolean(String key) {
		// 默认值为true
		
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				configFile, Activity.MODE_PRIVATE);
		return pref.getBoolean(key, true);
	}
	
	public static void setConfigBoolean(String key, boolean value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				configFile, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(key, value);
		// commit writes on the calling thread and its boolean result is ignored; the next getter
		// sees the new value at once.
		editor.commit();
	}
	
	public static String getLastLoginDate() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				configFile, Activity.MODE_PRIVATE);
		String lastLoginDate = pref.getString(lastLoginDateKey, "");
		// A missing key and a stored empty string both end up here; the epoch instant is passed to
		// AppInfo.formatDate, so callers always get a formatted string.
		if (lastLoginDate.equals("")) {
			lastLoginDate = AppInfo.formatDate(new Date(0));
		}
		return lastLoginDate;
	}
	
	
	/**
	 * File that holds the home-guide, first-login, new-user and last-version keys below; both the
	 * Activity-based and the appContext-based methods open it by this name.
	 */
	public static String newUserFile = "newUserV3";
	public static String newUserKey = "newUserKey";	
	
	public static String firstLoginKey = "FIRST_LOGIN_KEY";
	
	public static String showHomeGuideKey = "SHOW_HOME_GUIDE_KEY"; //首页引导导航
	
	public static String lastVersionCodeKey = "lastVersionCode";
	
	
	//首页引导导航是否展示（本地）
	public static boolean getShowHomeGuide(Activity activity) {
		SharedPreferences pref = activity.getSharedPreferences(
				newUserFile, Activity.MODE_PRIVATE);
		// Defaults to true, so the guide counts as due until setShowHomeGuide(activity, false) is
		// stored.
		return pref.getBoolean(showHomeGuideKey, true);
	}
		
	public static void setShowHomeGuide(Activity activity, boolean value) {
		SharedPreferences pref = activity.getSharedPreferences(
				newUserFile, Activity.MODE_PRIVATE);		
		Editor editor = pref.edit();
		editor.putBoolean(showHomeGuideKey, value);
		editor.commit();
	}
	
	//根据登陆状态判断是否是新用户（本地）
	public static boolean isFirstLogin(Activity activity) {
		SharedPreferences pref = activity.getSharedPreferences(
				newUserFile, Activity.MODE_PRIVATE);
		// Defaults to false: a fresh install reads as not first login until setFirstLogin(true) is
		// written.
		return pref.getBoolean(firstLoginKey, false);
	}
	
	/**
	 * Writes through the application context instead of an activity; the file name and private
	 * mode match isFirstLogin, so both reach the same store.
	 */
	public static void setFirstLogin(boolean value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				newUserFile, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(firstLoginKey, value);
		editor.commit();
	}
	
	//根据是否是新用户和版本是否更新判断（本地）
	public static boolean isNewUserOrUpdated(Activity activity) {
		SharedPreferences pref = activity.getSharedPreferences(newUserFile, Activity.MODE_PRIVATE);
		// A user counts as new until markNewUserVersion stores false; the last version defaults to
		// 0.
		boolean newUser = pref.getBoolean(newUserKey, true);
		int lastVersionCode = pref.getInt(lastVersionCodeKey, 0);
		int versionCode = AppUtils.getVersionCode(activity);
	
		// checkVersionUpdate is false, so && skips the comparison and the result equals newUser.
		// After markNewUserVersion at version 12 and an upgrade to 13, this returns false; only
		// with the flag set would 12 != 13 give true.
		return newUser || (checkVersionUpdate && lastVersionCode != versionCode);
	}

	//标记为非新用户并保存当前版本号
	public static void markNewUserVersion(Activity activity) {
		SharedPreferences pref = activity.getSharedPreferences(
				newUserFile, Activity.MODE_PRIVATE);
		int versionCode = AppUtils.getVersionCode(activity);
		// Clears the new-user flag and records the current version in one commit, so both values
		// land together.
		Editor editor = pref.edit();
		editor.putBoolean(newUserKey, false);
		editor.putInt(lastVersionCodeKey, versionCode);
		editor.commit();
	}
	
	/**
	 * Gates the version check in isNewUserOrUpdated; nothing in this class changes it.
	 */
	private static boolean checkVersionUpdate = false;
	
	//////////////////////////////////////////////////////
	/////////////////通知设置所使用的值及方法//////////////////
	//////////////////////////////////////////////////////
	
	public static void clearNotificationKeepProgramAll() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);
		// Read before clearing, because Editor.clear empties the file on commit before any puts in
		// the same edit are applied.
		Boolean isProgramAll = pref.getBoolean(notificationProgramAllKey, true);
		
		Editor editor = pref.edit();
		editor.clear();
		// Only the program-all switch survives. The time window falls back to 08:00–23:00 and the
		// other switches back to true.
		editor.putBoolean(notificationProgramAllKey, isProgramAll);
		editor.commit();
	}
	
	
	/**
	 * 获取设置的开始时间
	 */
	public static int getNotificationStartHour() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);
		// Default start is hour 8 and minute 0; formatTime(8, 0) gives "08:00".
		return pref.getInt(notificationStartHourKey, 8);
	}
	
	public static void setNotificationStartHour(int value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();	
		// Stored as given with no range check; callers pass hours 0–23 and minutes 0–59.
		editor.putInt(notificationStartHourKey, value);
		editor.commit();		
	}
	
	public static int getNotificationStartMinute() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);
		return pref.getInt(notificationStartMinuteKey, 0);
	}
	
	public static void setNotificationStartMinute(int value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();	
		editor.putInt(notificationStartMinuteKey, value);
		editor.commit();		
	}
	
	/**
	 * 获取设置的结束时间
	 */
	public static int getNotificationEndHour() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);
		// With the end minute defaulting to 0, the default window runs from 08:00 to 23:00.
		return pref.getInt(notificationEndHourKey, 23);
	}
	
	public static void setNotificationEndHour(int value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();	
		editor.putInt(notificationEndHourKey, value);
		editor.commit();		
	}
	
	public static int getNotificationEndMinute() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);
		return pref.getInt(notificationEndMinuteKey, 0);
	}
	
	public static void setNotificationEndMinute(int value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();	
		editor.putInt(notificationEndMinuteKey, value);
		editor.commit();		
	}
	
	/**
	 * 获取是否点我提醒 
	 */
	public static boolean isAttentionMeNotify() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);		
		// Each notification switch defaults to true, so a missing key means the notification is
		// on.
		return pref.getBoolean(notificationAttentionMeKey, true);
	}
	public static void setAttentionMeNotify(boolean value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);		
		Editor editor = pref.edit();
		editor.putBoolean(notificationAttentionMeKey, value);
		editor.commit();
	}

	/**
	 * 获取是否新消息提醒 
	 */
	public static boolean isNewMessageNotify() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);		
		return pref.getBoolean(notificationNewMessageKey, true);
	}
	public static void setNewMessageNotify(boolean value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);		
		Editor editor = pref.edit();
		editor.putBoolean(notificationNewMessageKey, value);
		editor.commit();
	}
	
	/**
	 * 获取是否评论回复提醒
	 */
	public static boolean isCommentReplyNotify() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);	

		return pref.getBoolean(notificationCommentReplyKey, true);
	}
	public static void setCommentReplyNotify(boolean value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);		
		Editor editor = pref.edit();
		editor.putBoolean(notificationCommentReplyKey, value);
		editor.commit();
	}
	
	/**
	 * 获取赞通知
	 */
	public static boolean isVoteUpNotify() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);		
		return pref.getBoolean(notificationVoteUpKey, true);
	}
	
	public static void setVoteUpNotify(boolean value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);		
		Editor editor = pref.edit();
		editor.putBoolean(notificationVoteUpKey, value);
		editor.commit();
	}
	
	/**
	 * 获取新剧集通知（默认为true）
	 */
	public static boolean isProgramAllNotify() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);		
		return pref.getBoolean(notificationProgramAllKey, true);
	}
	public static void setProgramAllNotify(boolean value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				notificationSettingFile, Activity.MODE_PRIVATE);		
		Editor editor = pref.edit();
		editor.putBoolean(notificationProgramAllKey, value);
		editor.commit();
	}
	
	//////////////////////////////////////////////////////
	/////////////////首次发布提示/////
	//////////////////////////////////////////////////////
	public static boolean isFirstPublishInfoShown() { 
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				firstPublishInfoKey, Activity.MODE_PRIVATE);		
		// Reads false until markFirstPublishInfoShown stores true; nothing here resets it.
		return pref.getBoolean(firstPublishInfoKey, false);
	}
	
	public static void markFirstPublishInfoShown() { 
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(
				firstPublishInfoKey, Activity.MODE_PRIVATE);		
		Editor editor = pref.edit();
		editor.putBoolean(firstPublishInfoKey, true);
		editor.commit();
	}
	
	/**
	 * 格式化时间
	 */
	public static String formatTime(int hour, int minute) {
		// Pads single digits with a leading zero: formatTime(8, 5) gives "08:05" and
		// formatTime(23, 0) gives "23:00". Only values below 10 are padded.
		StringBuilder time = new StringBuilder();
		if (hour < 10) {
			time.append("0");
		}
		time.append(hour).append(":");
		if (minute < 10) {
			time.append("0");
		}
		time.append(minute);
		return time.toString();
	}
	
	/**
	 * 根据boolean转换成"0"或"1"
	 */
	public static String boolToFlag(boolean bool) {
		// Inverse of isFlagTrue: a boolean converted here and read back through it comes out
		// unchanged.
		return bool ? "1" : "0"; 
	}

	/**
	 * 根据"0"或"1"判断boolean，null或"0"为false
	 */
	public static boolean isFlagTrue(String flag) {
		// Only null and "0" give false; any other string, such as "1", "2" or "false", gives true.
		return (flag == null || flag.equals("0")) ? false : true;
	}
	
	
	
	
	/////////////////////////////////////////////////
	/////////////////各种消息合并数字//////////////////
	/////////////////////////////////////////////////
	public static int getMessageMergeCount(String tag) {
		// Each tag is its own key; a tag never set, or one that was removed, reads as 0.
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(messageMergeFile, Activity.MODE_PRIVATE);
		return pref.getInt(tag, 0);
	}
	public static void removeMessageMerge(String tag) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(messageMergeFile, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		// After removal the count reads 0 through the default, the same as storing 0.
		editor.remove(tag);
		editor.commit();
	}
	public static void clearMessageMerge() {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(messageMergeFile, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		// Drops every tag's count in one commit.
		editor.clear();
		editor.commit();
	}
	/**
	 * Stores the value as given; adding to a count means reading it with getMessageMergeCount and
	 * writing it back, in two separate steps.
	 */
	public static void setMessageMergeCount(String tag, int value) {
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(messageMergeFile, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(tag, value);
		editor.commit();
	}

}
