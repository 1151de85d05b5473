/*
 * Drives the app's browsing screens through Robolectric, starting each test from a fresh AppRun
 * and walking from the home list to an activity's detail grid, its info screen, the quit dialog or
 * the update dialogs. List contents and dialogs arrive asynchronously, so the tests poll adapter
 * counts, dialog state and log lines through AppRun.waitFor instead of asserting at once. The
 * update tests set a private static flag on PageLifecycleHelper by reflection before launching, so
 * the home list checks the server's version again. The forced-update test also edits the server's
 * version object so that the offer becomes forced.
 */
package com.tornero.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornero.base.AppConstants;
import com.tornero.base.PageLifecycleHelper;
import com.tornero.pai.activity.ActDetailActivity;
import com.tornero.pai.activity.ActInfoActivity;
import com.tornero.pai.activity.ActListActivity;
import com.tornero.service.AlarmService;
import com.tornero.util.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivitiesTest {
	/**
	 * Created before and stopped after each test, so every test begins with its own run.
	 */
	private AppRun app;

	@Before
	public void start() throws Exception {
		app = new AppRun();
	}

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * Polls until the adapter reports exactly count items; an overshoot never matches, so count
	 * must include header and load-more footer rows.
	 */
	private static void waitForCount(final ListView list, final int count) {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void splashMakesTheFoldersOpensTheHomeListAndStartsTheAlarmService() {
		// The launch passes the splash screen, and by the time it returns the home list must be
		// showing and the media folders made.
		Activity home = app.launch();
		assertTrue(home instanceof ActListActivity);
		for (String dir : new String[] { AppConstants.imageVersionDir, AppConstants.xmlDir, AppConstants.audioDir,
				AppConstants.videoDir }) {
			assertTrue(dir, new File(dir).isDirectory());
		}
		// Robolectric records started services instead of running them; the next one recorded must
		// be the alarm service.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		assertTrue(AppUtils.appRunning);
	}

	@Test
	public void homeListLoadsMoreRefreshesAndOpensAnActivity() {
		Activity home = app.launch();
		ListView list = (ListView) home.findViewById(R.id.act_list);
		// Row 20, the last of the 21, is the load-more footer; clicking it adds three rows for 24.
		waitForCount(list, 21);
		AppRun.clickInRow(list, 20, R.id.woniu_list_loadmore_root);
		waitForCount(list, 24);
		// The right title button reloads from the first page, so the count falls back to 21.
		home.findViewById(R.id.title_bar_right_btn_1).performClick();
		waitForCount(list, 21);

		// Row 1 opens the activity whose id is 102, and its award flag must arrive as false.
		AppRun.clickInRow(list, 1, R.id.act_pic_root);
		Activity detail = app.next(home);
		assertTrue(detail instanceof ActDetailActivity);
		assertEquals("102", detail.getIntent().getStringExtra("INTENT_JUMP_ACT_ID_KEY"));
		assertFalse(detail.getIntent().getBooleanExtra("INTENT_JUMP_ACT_AWARD_KEY", true));
	}

	/**
	 * Launches the home list, waits for its first page and opens the detail of the given row.
	 */
	private Activity openActivity(int row) {
		Activity home = app.launch();
		ListView list = (ListView) home.findViewById(R.id.act_list);
		waitForCount(list, 21);
		AppRun.clickInRow(list, row, R.id.act_pic_root);
		return app.next(home);
	}

	@Test
	public void detailPagesByTimeRefreshesOnUploadAndOpensItsInfo() {
		final Activity detail = openActivity(1);
		ListView grid = (ListView) detail.findViewById(R.id.act_detail_list);
		// header + 6 rows of three + footer
		waitForCount(grid, 8);
		assertEquals("秋日街拍", ((TextView) detail.findViewById(R.id.act_name)).getText().toString());
		assertEquals("22", ((TextView) detail.findViewById(R.id.act_pic_num)).getText().toString());
		// There are 22 pictures: the first page fills six rows of three (18 pictures), and the
		// footer at row 7 loads the other four as two more rows, 10 in all.
		AppRun.clickInRow(grid, 7, R.id.woniu_list_loadmore_root);
		waitForCount(grid, 10);

		// An upload-success broadcast naming this activity's id makes the detail reload from its
		// first page, so the grid is back to 8 rows.
		Intent upload = new Intent("com.dremix.uploadsuccess");
		upload.putExtra("INTENT_JUMP_ACT_ID_KEY", "102");
		detail.sendBroadcast(upload);
		waitForCount(grid, 8);

		// The header's picture root opens the info screen for the same activity.
		detail.findViewById(R.id.act_pic_root).performClick();
		Activity info = app.next(detail);
		assertTrue(info instanceof ActInfoActivity);
		assertEquals("秋日街拍", ((TextView) info.findViewById(R.id.genfeng_crazy_join_detail_name)).getText().toString());
		assertEquals("街头的秋天，落叶与行人。",
				((TextView) info.findViewById(R.id.genfeng_crazy_join_detail_describe)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.genfeng_crazy_join_detail_create_time)).getText().length() > 0);
		// The header banner is loaded asynchronously, so the test waits until it holds a drawable.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.act_banner)).getDrawable() != null;
			}
		});
	}

	@Test
	public void awardedActivityPagesByPageAndShowsMedals() {
		// Row 2 is an awarded activity, whose detail pages by page instead of by time.
		Activity detail = openActivity(2);
		assertTrue(detail.getIntent().getBooleanExtra("INTENT_JUMP_ACT_AWARD_KEY", false));
		ListView grid = (ListView) detail.findViewById(R.id.act_detail_list);
		// header + 2 rows + footer
		waitForCount(grid, 4);
		// newest first: three pictures without a medal, then the two awarded ones
		assertEquals(View.INVISIBLE, AppRun.row(grid, 1).findViewById(R.id.pic_award_1).getVisibility());
		View secondRow = AppRun.row(grid, 2);
		assertEquals(View.VISIBLE, secondRow.findViewById(R.id.pic_award_1).getVisibility());
		assertEquals(View.VISIBLE, secondRow.findViewById(R.id.pic_award_2).getVisibility());
		// The second row holds only the two awarded pictures (five in all), so its third slot is
		// hidden rather than removed.
		assertEquals(View.INVISIBLE, secondRow.findViewById(R.id.pic_root_3).getVisibility());
	}

	@Test
	public void backOnTheHomeListAsksAndQuittingRecordsTheQuitState() {
		Activity home = app.launch();
		// Back on the home list shows a confirm dialog instead of closing, and its positive button
		// quits.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the click before the quit state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSharedPreferences("timestamp", 0).getBoolean("QUIT", false));
		assertFalse(AppUtils.appRunning);
		// Quitting kills the app's own process, which ShadowProcess records instead of performing.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** Lets the next home list check for an update, as the first one in a new process does. */
	private static void checkForUpdateAgain() throws Exception {
		// firstRun is private and static, so reflection sets it with a null receiver.
		Field firstRun = PageLifecycleHelper.class.getDeclaredField("firstRun");
		firstRun.setAccessible(true);
		firstRun.set(null, true);
	}

	/** Runs the app until it shows an alert dialog, and returns the latest. */
	private static AlertDialog latestAlertDialog() {
		return AppRun.waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		});
	}

	/**
	 * True when any line logged under the AutoUpdate tag contains the text; the tests follow the
	 * download through these lines.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AutoUpdate")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the update that the dialog offers. The download dialog is held back until the package
	 * has arrived (two seconds at most), so a download started before its dialog would find none;
	 * the package, which is not this app, must still be checked and removed, and the dialog closed.
	 */
	private static void takeTheUpdate(Activity home, AlertDialog offer) {
		// The factory is asked for each view being inflated. For a ProgressBar it sleeps in 50 ms
		// steps, 40 at most (the two seconds), until the download is logged as ok, and then
		// returns null so the inflater builds the view as usual.
		LayoutInflater.from(home).setFactory2(new LayoutInflater.Factory2() {
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				try {
					for (int i = 0; i < 40 && name.equals("ProgressBar") && !logged("Download  ok"); i++) {
						Thread.sleep(50);
					}
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return null;
			}

			public View onCreateView(String name, Context context, AttributeSet attrs) {
				return onCreateView(null, name, context, attrs);
			}
		});
		// The neutral button accepts the offer, and idling the looper lets the download dialog
		// appear.
		offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载新版本", shadowOf(download).getTitle().toString());
		// Waits until the package has been rejected as not matching, the download dialog is gone
		// and the temporary package file under the xml folder is deleted.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return logged("does not match the installed app") && !download.isShowing()
						&& !new File(AppConstants.xmlDir + "Tmp.apk").exists();
			}
		});
	}

	@Test
	public void forcedUpdateCanOnlyBeTakenOrQuit() throws Exception {
		// The server keeps its version record as a Gson JsonObject in a private field; setting
		// force_update to "1" there makes the next check forced.
		Field version = app.server.getClass().getDeclaredField("version");
		version.setAccessible(true);
		((com.google.gson.JsonObject) version.get(app.server)).addProperty("force_update", "1");
		checkForUpdateAgain();
		Activity home = app.launch();
		AlertDialog forced = latestAlertDialog();
		// A forced offer cannot be cancelled away, and its neutral button upgrades at once.
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals("立刻升级", forced.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		takeTheUpdate(home, forced);

		// started again, the same dialog quits
		ShadowAlertDialog.reset();
		// The dialogs were reset so that the wait below finds the new offer and not the one
		// already taken, and the update check is allowed once more for this launch.
		checkForUpdateAgain();
		home = app.launch();
		forced = latestAlertDialog();
		// The negative button of a forced offer quits, recording QUIT in the timestamp preferences
		// as the back dialog does.
		forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSharedPreferences("timestamp", 0).getBoolean("QUIT", false));
	}

	@Test
	public void newerVersionOnTheServerOffersTheUpdateAndDownloadsIt() throws Exception {
		// With the version record left unchanged, the server offers a plain update whose title
		// names the newer version.
		checkForUpdateAgain();
		Activity home = app.launch();
		final AlertDialog offer = latestAlertDialog();
		assertEquals("疯狂拍1.1", shadowOf(offer).getTitle().toString());
		// the stand-in's package is downloaded whole, but it is not this app, so it is not installed
		takeTheUpdate(home, offer);
	}
}
