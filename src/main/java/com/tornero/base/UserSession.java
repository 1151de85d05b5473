/*
 * Keeps the signed-in user's profile in static memory and persists it in the "current"
 * SharedPreferences file, with side files "notified" and "timestamp". setCurrentProfile is the
 * switch that triggers side effects: a new non-null profile runs login (save, reset the message
 * time, schedule polling, prefetch), and null runs logout (clear prefs, cancel alarms, prefetch).
 * restoreSession and ensureSession rebuild the in-memory profile from prefs at startup by
 * assigning the field directly, which skips those side effects. The remaining static helpers read
 * or write single preference keys.
 */
package com.tornero.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tornero.content.UserProfile;
import com.tornero.pai.IKanApplication;
import com.tornero.service.AlarmService;

public class UserSession {

	private static UserProfile currentProfile = null;
	/**
	 * Held separately from currentProfile; nothing here moves it into the session.
	 */
	private static UserProfile pendingProfile = null;
	private static String prefsName = "current";

	public static void setCurrentProfile(UserProfile pProfile) {
		// The check compares references, so passing the same object again does nothing, while an
		// equal but distinct object re-runs login.
		if (pProfile != currentProfile) {
			if (pProfile == null) {
				currentProfile = pProfile;
				// if logout
				logout();
			} else {
				currentProfile = pProfile;
				// if login
				login();
			}
		}
	}

	public static UserProfile getCurrentProfile() {
		return currentProfile;
	}

	public static void setPendingProfile(UserProfile pProfile) {
		pendingProfile = pProfile;
	}

	public static UserProfile getPendingProfile() {
		return pendingProfile;
	}

	public static void logout() {
		// Clears the profile file, including the LOGIN, QUIT and CITY flags, plus the "notified"
		// file; the "timestamp" file is left alone.
		clearPrefs(IKanApplication.appContext);
		AlarmService.cancelAllNotifications();
		new PrefetchTask().execute();
		AppPreferences.clearNotificationKeepProgramAll();
	}

	public static void login() {
		saveProfile(currentProfile, IKanApplication.appContext);
		// Resets the last-message time to the empty string, which is also what getLastMsgTime
		// returns when the key is missing.
		setLastMsgTime(IKanApplication.appContext, "");
		AlarmService.schedulePoll();
		new PrefetchTask().execute();
		// Assumes getNew_user is non-null; only the exact value "1" sets the first-login flag.
		if (currentProfile.getNew_user().equals("1")) {
			AppPreferences.setFirstLogin(true);
		}
	}

	/**
	 * possibly launch app
	 */
	public static boolean restoreSession(Context context) {
		boolean restored = false;
		// With no stored user id, the session is cleared, and the method still reports true.
		if (!hasStoredUser(context)) {
			setCurrentProfile(null);
			Log.d("session_debug", "LoginFormDataBase null");
			restored = true;
		} else {
			UserProfile profile = getCurrentProfile();
			// An in-memory profile takes precedence over the stored one; loadProfile does not
			// return null here because hasStoredUser has just confirmed a non-empty USERID.
			if (profile == null) {
				profile = loadProfile(context);
			}

			// has user and this has logged out
			if (!profile.getId().equals("") && !isLoggedIn(context)) {
				if (profile != null && !profile.getId().equals("")) {
					currentProfile = profile;
					restored = true;
				}
			} else {
				if (!profile.getId().equals("")) {
					currentProfile = profile;
					restored = true;
				}
			}
		}
		return restored;
	}

	/**
	 * Unlike restoreSession, this returns false when nothing is stored and true whenever a user id
	 * is stored, and it sets currentProfile only when memory was empty.
	 */
	public static boolean ensureSession(Context context) {
		boolean exists = false;

		if (!hasStoredUser(context)) {
			setCurrentProfile(null);
			Log.d("session_debug", "LoginFormDataBase null");
		} else {
			UserProfile profile = getCurrentProfile();
			if (profile == null) {
				profile = loadProfile(context);
				currentProfile = profile;
			}
			exists = true;
		}

		return exists;
	}

	/**
	 * commit writes synchronously on the calling thread; a null profile writes nothing.
	 */
	public static void saveProfile(UserProfile profile, Context context) {
		if (profile != null) {
			SharedPreferences settings = context.getSharedPreferences(
					prefsName, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("NICKNAME", profile.getNickname());
			editor.putString("USERID", profile.getId());
			editor.putString("TOKEN", profile.getToken());
			editor.putString("AVATAR", profile.getAvatar());

			editor.putString("SINA_NAME", profile.getSina_nickname());
			editor.putString("TENCENT_NAME", profile.getTencent_nickname());
			editor.putString("SINA_WEIBO_TOKEN", profile.getSina_weibo_token());
			editor.putString("TENCENT_WEIBO_TOKEN",
					profile.getTencent_weibo_token());

			editor.putString("SINA_UID", profile.getSina_uid());
			editor.putString("TENCENT_UID", profile.getTencent_uid());
			editor.putString("SINA_WEIBO_SECRET",
					profile.getSina_weibo_secret());
			editor.putString("TENCENT_WEIBO_SECRET",
					profile.getTencent_weibo_secret());

			// renren and qqnum
			editor.putString("RENREN_NAME", profile.getRenren_nickname());
			editor.putString("QQNUM_NAME", profile.getQq_nickname());
			editor.putString("RENREN_TOKEN", profile.getRenren_token());
			editor.putString("QQNUM_TOKEN", profile.getQq_token());

			editor.putString("RENREN_UID", profile.getRenren_uid());
			editor.putString("QQNUM_UID", profile.getQq_uid());
			editor.putString("RENREN_SECRET", profile.getRenren_secret());
			editor.putString("QQNUM_SECRET", profile.getQq_secret());

			editor.commit();
		}
	}

	/**
	 * Returns null when USERID is missing or empty; otherwise every other field defaults to ""
	 * when its key is absent.
	 */
	public static UserProfile loadProfile(Context context) {
		UserProfile profile = null;
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		// USERID is the key that marks a stored user; hasStoredUser and getStoredUserId read the
		// same key.
		if (!settings.getString("USERID", "").equals("")) {
			profile = new UserProfile();
			profile.setNickname(settings.getString("NICKNAME", ""));
			profile.setId(settings.getString("USERID", ""));
			profile.setToken(settings.getString("TOKEN", ""));
			profile.setAvatar(settings.getString("AVATAR", ""));
			profile.setSina_nickname(settings.getString("SINA_NAME", ""));
			profile.setTencent_nickname(settings.getString("TENCENT_NAME", ""));
			profile.setTencent_weibo_token(settings.getString(
					"TENCENT_WEIBO_TOKEN", ""));
			profile.setSina_weibo_token(settings.getString("SINA_WEIBO_TOKEN",
					""));
			profile.setSina_uid(settings.getString("SINA_UID", ""));
			profile.setTencent_uid(settings.getString("TENCENT_UID", ""));
			profile.setTencent_weibo_secret(settings.getString(
					"TENCENT_WEIBO_SECRET", ""));
			profile.setSina_weibo_secret(settings.getString(
					"SINA_WEIBO_SECRET", ""));

			// renren and qqnum
			profile.setQq_nickname(settings.getString("QQNUM_NAME", ""));
			profile.setRenren_nickname(settings.getString("RENREN_NAME", ""));
			profile.setRenren_token(settings.getString("RENREN_TOKEN", ""));
			profile.setQq_token(settings.getString("QQNUM_TOKEN", ""));

			profile.setRenren_uid(settings.getString("RENREN_UID", ""));
			profile.setQq_uid(settings.getString("QQNUM_UID", ""));
			profile.setRenren_secret(settings.getString("RENREN_SECRET", ""));
			profile.setQq_secret(settings.getString("QQNUM_SECRET", ""));
		}
		return profile;
	}

	public static String getLastMsgTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences("timestamp",
				Activity.MODE_PRIVATE);
		return pref.getString("LAST_MSG_TIME", "");
	}

	public static void clearPrefs(Context context) {
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();

		settings = context.getSharedPreferences("notified",
				Activity.MODE_PRIVATE);
		editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	public static boolean hasStoredUser(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		return !pref.getString("USERID", "").equals("");
	}

	public static boolean isQuit(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		// Defaults to true when QUIT was never written; only markNotQuit sets it to false, and
		// clearing the prefs restores the default.
		return pref.getBoolean("QUIT", true);
	}

	public static String getStoredUserId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		return pref.getString("USERID", "");
	}

	public static String getStoredToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		return pref.getString("TOKEN", "");
	}

	public static void markLoggedIn(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		// Writes the same LOGIN key as setLoginFlag(context, true).
		prefEdit.putBoolean("LOGIN", true);
		prefEdit.commit();
	}

	public static void markNotQuit(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putBoolean("QUIT", false);
		prefEdit.commit();
	}

	public static boolean isLoggedIn(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		return pref.getBoolean("LOGIN", false);
	}

	public static void saveCurrentProfile(Context context) {
		UserProfile profile = getCurrentProfile();
		// Skips a profile with an empty id, so an empty account never overwrites the stored one.
		if (profile != null && !profile.getId().equals("")) {
			saveProfile(profile, context);
		}
	}

	public static void setNickname(Context context, String nickname) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		// Updates only the stored NICKNAME; the in-memory profile keeps its old nickname until it
		// is reloaded.
		prefEdit.putString("NICKNAME", nickname);
		prefEdit.commit();
	}

	public static void setCity(Context context, String city) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		// CITY is not part of saveProfile or loadProfile, so it lives only in prefs until
		// clearPrefs wipes it.
		prefEdit.putString("CITY", city);
		prefEdit.commit();
	}

	public static void setLoginFlag(Context context, boolean flag) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putBoolean("LOGIN", flag);
		prefEdit.commit();
	}

	public static void setLastMsgTime(Context context, String time) {
		// Kept in its own "timestamp" file so that clearPrefs at logout does not erase it; login
		// resets it explicitly.
		SharedPreferences pref = context.getSharedPreferences("timestamp",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putString("LAST_MSG_TIME", time);
		prefEdit.commit();
	}

}
