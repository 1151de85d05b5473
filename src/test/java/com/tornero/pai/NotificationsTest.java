/*
 * Robolectric tests that drive the app through AppRun against a test server reached with WebApi,
 * covering the message box, polling notifications and the badge, launching from a notification
 * tap, the push-type and active-hour settings, and the lifetime of the polling loop. Before each
 * test the app is launched, a user is signed in and a picture is uploaded, and its id goes into
 * itemId. After each test the app is stopped. Notices from other users are posted at itemId, and
 * the screens are then checked for them. The polling tests count AlarmService log lines to tell
 * how many polls began and how many finished.
 */
package com.tornero.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tornero.base.AppPreferences;
import com.tornero.base.UserSession;
import com.tornero.content.ActDetailContent;
import com.tornero.content.MessageBoxItemContent;
import com.tornero.content.UserProfile;
import com.tornero.net.WebApi;
import com.tornero.pai.activity.ActListActivity;
import com.tornero.pai.activity.CrazyJoinDetaiActivity;
import com.tornero.pai.activity.MessageBoxActivity;
import com.tornero.service.AlarmService;
import com.tornero.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private AppRun app;
	private Activity home;
	private UserProfile user;
	/**
	 * Id of the picture uploaded in setup; the comments, votes and notices the tests post all
	 * point at it.
	 */
	private String itemId;

	/** The signed-in user's picture, which the other users then comment on. */
	@Before
	public void signInWithAPicture() throws Exception {
		app = new AppRun();
		home = app.launch();
		user = AppRun.signIn(home);
		// The picture file holds 100 bytes and is closed before its path is passed to the upload.
		File pic = File.createTempFile("mine", ".jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[100]);
		out.close();
		// The upload goes to activity "103", and the id of the new item is read from the
		// response's data.
		itemId = WebApi.uploadPicture(user.getId(), user.getToken(), "103", pic.getPath(), "", null).getData().getId();
	}

	@After
	public void stop() {
		// JUnit runs this after every test, even one that failed, so each test launches its own
		// app run.
		app.stop();
	}

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static List<Notification> notifications() {
		// The Robolectric shadow of the notification service lists every notification posted so
		// far.
		return shadowOf(manager()).getAllNotifications();
	}

	/**
	 * Polls until the adapter reports exactly count rows; footer rows count as well, so this is a
	 * number of rows and not of notices.
	 */
	private static void waitForCount(final ListView list, final int count) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void messageBoxPagesMarksReadClearsAndOpensAPicture() throws Exception {
		// Twenty-one comments from user "1" and one vote from user "2" give the signed-in user 22
		// notices.
		for (int i = 0; i < 21; i++) {
			WebApi.postComment("1", "token-aguang", "103", itemId, "评论" + i, "", "", "");
		}
		WebApi.voteUp("2", "token-xiaoyu", itemId);
		home.findViewById(R.id.title_bar_right_btn_2).performClick();
		final Activity box = app.next(home);
		assertTrue(box instanceof MessageBoxActivity);
		ListView list = (ListView) box.findViewById(R.id.message_list);
		// Twenty-one rows are expected: the first page of notices and a load-more row at index 20,
		// which the clicks below use.
		waitForCount(list, 21);
		// The vote was posted last and is shown first, so the list is newest first.
		assertEquals("小雨 赞了你的照片", ((TextView) AppRun.row(list, 0).findViewById(R.id.message_content)).getText());
		// Opening the box marks the notices read on the server, which may happen after the list
		// shows, so the test waits for the unread total to reach "0".
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WebApi.fetchUserNotices(user.getId(), user.getToken(), 1).getTotal_not_read().equals("0");
			}
		});
		// a load that fails is taken again from the same page
		String base = System.getProperty("webapi.base");
		// Port 1 on the local host has nothing listening, so the next page load fails; the base is
		// put back before the retry.
		System.setProperty("webapi.base", "http://127.0.0.1:1/");
		AppRun.clickInRow(list, 20, R.id.woniu_list_loadmore_root);
		final View offer = list.findViewById(R.id.woniu_list_load_text);
		// The load text is hidden while the page loads and shows again once the load fails,
		// offering another try.
		assertEquals(View.INVISIBLE, offer.getVisibility());
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offer.getVisibility() == View.VISIBLE;
			}
		});
		System.setProperty("webapi.base", base);
		AppRun.clickInRow(list, 20, R.id.woniu_list_loadmore_root);
		// Twenty-three rows: all 22 notices and the load-more row.
		waitForCount(list, 23);

		// Row 3 is a comment notice about the uploaded picture; tapping it opens the picture
		// browser with that picture first.
		list.performItemClick(AppRun.row(list, 3), 3, 0);
		Activity browser = app.next(box);
		assertTrue(browser instanceof CrazyJoinDetaiActivity);
		ArrayList<android.os.Parcelable> photos = browser.getIntent().getParcelableArrayListExtra("INTENT_ACT_ITEM_ARRAY_KEY");
		assertEquals(itemId, ((com.tornero.content.ActDetailContent.ActJoinItem) photos.get(0)).getId());

		// The right title button asks for confirmation before it clears the box; once it is
		// cleared, one row is left, the empty hint shows and the server holds no notices.
		box.findViewById(R.id.title_bar_right_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForCount(list, 1);
		assertEquals(View.VISIBLE, box.findViewById(R.id.message_box_empty_hint).getVisibility());
		assertEquals(0, WebApi.fetchUserNotices(user.getId(), user.getToken(), 1).getData().size());
		// With nothing to clear, the same button only shows a toast.
		box.findViewById(R.id.title_bar_right_btn).performClick();
		assertEquals("你还没有任何消息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pollingNotifiesEachNewNoticeAndSetsTheBadge() throws Exception {
		AppRun.startService();
		// addNotice is a private method of the test server, reached by reflection, that adds a
		// notice for a user; here it adds a home notice and a live-room notice.
		java.lang.reflect.Method addNotice = app.server.getClass().getDeclaredMethod("addNotice", String.class,
				com.google.gson.JsonObject.class, String.class, String.class, com.google.gson.JsonObject.class);
		addNotice.setAccessible(true);
		com.google.gson.JsonObject item = new com.google.gson.JsonObject();
		// The item gets id, act_id and pic_s as empty strings.
		for (String field : new String[] { "id", "act_id", "pic_s" }) {
			item.addProperty(field, "");
		}
		addNotice.invoke(app.server, user.getId(), null, "to_home", "新活动开始了", item);
		addNotice.invoke(app.server, user.getId(), null, "to_liveroom", "直播开始了", item);
		WebApi.voteUp("2", "token-xiaoyu", itemId);
		WebApi.postComment("1", "token-aguang", "103", itemId, "真好看", "", "", "");
		// waitFor hands back what the callable returns once it is not null, so it waits for at
		// least three notifications to be posted.
		List<Notification> shown = AppRun.waitFor(new Callable<List<Notification>>() {
			public List<Notification> call() {
				return notifications().size() >= 3 ? notifications() : null;
			}
		});
		int sounding = 0;
		// each notification opens its own notice; home and live-room notices share one
		List<String> types = new ArrayList<String>();
		Intent tap = null;
		for (Notification n : shown) {
			// Of the three notifications, exactly one must play a sound.
			if ((n.defaults & Notification.DEFAULT_SOUND) != 0) {
				sounding++;
			}
			Intent saved = shadowOf(n.contentIntent).getSavedIntent();
			String type = ((MessageBoxItemContent) saved.getParcelableExtra("INTENT_NOTIFY_CONTENT_KEY")).getType();
			types.add(type);
			// The intent of the comment notification is kept so that it can be tapped below.
			tap = type.equals("comment") ? saved : tap;
		}
		assertEquals(1, sounding);
		// Four notices give three notifications with three types: the home and live-room notices
		// share the one posted under HOME_NOTIFY_ID.
		assertEquals(3, new java.util.HashSet<String>(types).size());
		assertTrue(types.contains("comment") && types.contains("vote_up"));
		assertNotNull(shadowOf(manager()).getNotification(AlarmService.HOME_NOTIFY_ID));
		TextView badge = (TextView) home.findViewById(R.id.title_bar_right_message_num);
		// The badge counts all four notices, not the three notifications.
		assertEquals("4", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		String newest = WebApi.fetchUserNotices(user.getId(), user.getToken(), 1).getData().get(0).getCreated_microtime();
		// The session keeps the created time of the newest notice on the server.
		assertEquals(newest, UserSession.getLastMsgTime(home));

		// tapping it opens the message box at once while the app runs
		assertEquals(AlarmInitActivity.class.getName(), tap.getComponent().getClassName());
		// The tap intent is built into the activity the way the system would start it; since the
		// app is running, the message box opens without the alarm-launch flag and the badge hides.
		Activity alarm = Robolectric.buildActivity(AlarmInitActivity.class, tap).setup().get();
		Activity box = app.next(alarm);
		assertTrue(box instanceof MessageBoxActivity);
		assertFalse(box.getIntent().getBooleanExtra("INTENT_ALARM_LAUNCH_KEY", false));
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	private static void assertBackStartsTheHomeListOnce(Activity screen) {
		// Back must finish the screen and start the home list; the second lookup finding nothing
		// proves that only one activity was started.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals(ActListActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void afterACleanQuitTheNotificationPlaysTheSplashThenGoesBackHome() throws Exception {
		// The home notice fetched here is tapped at the end of the test.
		MessageBoxItemContent notice = WebApi.pullNotices("", "", "", "to_home").getData().get(0);
		MessageBoxItemContent comment = new MessageBoxItemContent();
		comment.setType("comment");
		// A stored QUIT flag and appRunning set to false stand for an app that quit cleanly; the
		// tap must then reach the box with the alarm-launch flag and reset QUIT to false.
		home.getSharedPreferences("timestamp", 0).edit().putBoolean("QUIT", true).commit();
		AppUtils.appRunning = false;
		Intent tap = new Intent(home, AlarmInitActivity.class).putExtra("INTENT_NOTIFY_CONTENT_KEY", comment);
		Activity alarm = Robolectric.buildActivity(AlarmInitActivity.class, tap).setup().get();
		Activity box = app.next(alarm);
		assertTrue(box instanceof MessageBoxActivity);
		assertTrue(box.getIntent().getBooleanExtra("INTENT_ALARM_LAUNCH_KEY", false));
		assertFalse(home.getSharedPreferences("timestamp", 0).getBoolean("QUIT", true));
		// back goes home once, from the message box and from the picture browser
		assertBackStartsTheHomeListOnce(box);
		// The browser is built straight from an intent with the alarm-launch flag and one picture
		// known only by its id.
		Intent browse = new Intent(home, CrazyJoinDetaiActivity.class).putExtra("INTENT_ALARM_LAUNCH_KEY", true);
		ArrayList<ActDetailContent.ActJoinItem> photos = new ArrayList<ActDetailContent.ActJoinItem>();
		photos.add(new ActDetailContent.ActJoinItem());
		photos.get(0).setId(itemId);
		assertBackStartsTheHomeListOnce(Robolectric.buildActivity(CrazyJoinDetaiActivity.class,
				browse.putParcelableArrayListExtra("INTENT_ACT_ITEM_ARRAY_KEY", photos)).setup().get());

		// a to-home notice opens the home list
		AppUtils.appRunning = true;
		// With the app running, a home notice starts the home list.
		tap = new Intent(home, AlarmInitActivity.class).putExtra("INTENT_NOTIFY_CONTENT_KEY", notice);
		alarm = Robolectric.buildActivity(AlarmInitActivity.class, tap).setup().get();
		assertEquals(ActListActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void typesFollowTheSettingsAndSignedOutPollsOnlyInActiveHours() {
		// User id "9" gets all seven types. Turning off comment and vote-up notices drops comment
		// and vote_up. An empty user id gets only the two broadcast types. Turning off all notices
		// gives an empty string.
		assertEquals("follow,comment,chat,vote_up,score,to_home,to_liveroom", AlarmService.buildPushTypes("9"));
		AppPreferences.setCommentReplyNotify(false);
		AppPreferences.setVoteUpNotify(false);
		assertEquals("follow,chat,score,to_home,to_liveroom", AlarmService.buildPushTypes("9"));
		assertEquals("to_home,to_liveroom", AlarmService.buildPushTypes(""));
		AppPreferences.setProgramAllNotify(false);
		assertEquals("", AlarmService.buildPushTypes("9"));

		AlarmService service = new AlarmService();
		// The window starts and ends in the current hour and ends at minute 59, so the present
		// time is inside it.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		AppPreferences.setNotificationStartHour(hour);
		AppPreferences.setNotificationEndHour(hour);
		AppPreferences.setNotificationEndMinute(59);
		assertTrue(service.isInActiveHours());
		// For hours below 22 the window is the next hour; otherwise it starts two hours back. For
		// example, at 22 it is 20 to 21, and at 23 it is 21 to 22, so it stays within 0 to 23 and
		// never holds the current hour.
		int other = hour < 22 ? hour + 1 : hour - 2;
		AppPreferences.setNotificationStartHour(other);
		AppPreferences.setNotificationEndHour(other + 1);
		assertFalse(service.isInActiveHours());
		// from two hours ahead to one hour ahead the next day, past midnight
		AppPreferences.setNotificationStartHour((hour + 2) % 24);
		AppPreferences.setNotificationEndHour((hour + 1) % 24);
		assertTrue(service.isInActiveHours());
	}

	/**
	 * Counts the log entries under the AlarmService tag whose message matches exactly.
	 */
	private static int logged(String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlarmService")) {
			count += item.msg.equals(message) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Waits until count polls have finished, then sleeps 300 ms and checks that no further
	 * background run has started.
	 */
	private static void waitForPolls(final int count) throws InterruptedException {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return logged("service onPostExecute") == count;
			}
		});
		Thread.sleep(300);
		assertEquals(count, logged("service doInBackground"));
	}

	@Test
	public void pollingKeepsOneLoopAndEndsWithTheService() throws Exception {
		// The service is created without a start command, and the looper is moved on 10 seconds.
		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		// started again while its first poll is on its way
		service.startCommand(0, 1);
		waitForPolls(1);
		// Moving the main looper on 31 seconds brings exactly one more poll.
		shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
		waitForPolls(2);
		// stopped while a poll is on its way
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		// Destroying the service while the third poll is under way lets that poll finish, but over
		// the next 120 seconds no new poll starts.
		service.destroy();
		waitForPolls(3);
		shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS);
		Thread.sleep(300);
		assertEquals(3, logged("service doInBackground"));
	}
}
