/*
 * Each test gets a fresh AppRun and a plain Activity built in start, which serves as context and
 * as owner of dialogs and toasts. Network calls go to app.server through its baseUrl, and
 * serverField reads the server's private fields by reflection to check what a call recorded. Work
 * that the helpers post to the main looper is advanced with Robolectric's idle and idleFor, and
 * results from callbacks are caught in one-element arrays and polled with AppRun.waitFor.
 */
package com.tornero.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.solmevia.utility.AnalyticsUtil;
import com.solmevia.utility.ImageUrlBinder;
import com.solmevia.utility.MultipartUploader;
import com.solmevia.utility.StreamUtil;
import com.tornero.base.AppConstants;
import com.tornero.base.AppInfo;
import com.tornero.base.AppPreferences;
import com.tornero.base.BaiduLocator;
import com.tornero.base.ErrorDialogHelper;
import com.tornero.base.MedalRegistry;
import com.tornero.base.MusicPlayer;
import com.tornero.base.VolumeMeter;
import com.tornero.base.WeatherRepository;
import com.tornero.content.BaseContent;
import com.tornero.content.GeoCodeAddressList;
import com.tornero.content.WeatherContent;
import com.tornero.net.HttpHelper;
import com.tornero.net.WebApi;
import com.tornero.service.LocalServer;
import com.tornero.service.RepeatToast;
import com.tornero.util.AppUtils;
import com.tornero.xml.ShareResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** The library calls the app offers beside its screens, each called as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private AppRun app;
	private Activity activity;

	@Before
	public void start() throws Exception {
		app = new AppRun();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * Writes the bytes to a file of that name in the app cache, replacing any earlier one; u.jpg
	 * is rewritten this way for each upload below.
	 */
	private static File file(String name, byte[] data) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/**
	 * Reads a private field of the server by reflection, such as the phones it has recorded.
	 */
	private Object serverField(String name) throws Exception {
		Field field = app.server.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(app.server);
	}

	@Test
	public void weatherMergesTheCurrentReadingAndIsCachedForAnHour() {
		// A one-element array lets the anonymous callback hand its result out.
		final WeatherContent[] got = new WeatherContent[1];
		WeatherRepository.WeatherCallback callback = new WeatherRepository.WeatherCallback() {
			public void onWeatherLoaded(WeatherContent weather) {
				got[0] = weather;
			}
		};
		WeatherRepository.fetchWeather(activity, "上海市", callback);
		WeatherContent weather = AppRun.waitFor(new Callable<WeatherContent>() {
			public WeatherContent call() {
				return got[0];
			}
		});
		assertEquals("多云", weather.getWeatherinfo().getWeather());
		assertEquals("13", weather.getWeatherinfo().getTemp());
		// Only the HH:mm form of the reading's time is checked.
		assertTrue(weather.getWeatherinfo().getTime().matches("\\d\\d:\\d\\d"));
		got[0] = null;
		// With the server stopped, a second fetch within the hour must answer at once, before the
		// next line, with an equal result from the cache.
		app.server.stop();
		WeatherRepository.fetchWeather(activity, "上海市", callback);
		assertEquals(weather, got[0]);
	}

	@Test
	public void locatorDeliversTheHostFixAndFindsAPhotosAddress() throws Exception {
		// BaiduLocator keeps a static instance; clearing it makes the request below build a new
		// one that sees the permission and GPS fix set here.
		Field instance = BaiduLocator.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		final BDLocation[] got = new BDLocation[1];
		BaiduLocator.requestLocation(new BaiduLocator.LocationCallback() {
			public void onLocationResult(BDLocation location) {
				got[0] = location;
			}
		}, true);
		assertEquals(39.9, got[0].getLatitude(), 0.0001);
		assertEquals(61, got[0].getLocType());

		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		final File photo = new File(activity.getCacheDir(), "at-the-bund.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(photo.getPath());
		// EXIF holds GPS positions as degree, minute and second rationals: 31/1,13/1,48/1 is 31 +
		// 13/60 + 48/3600, about 31.23 N, and the longitude is about 121.47 E.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,13/1,48/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,28/1,12/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();
		// fetchAddress works in the background, and takeAddress returns null until the answer
		// arrives. It then hands the address out once, so a second take is null.
		BaiduLocator.fetchAddress(photo.getPath());
		GeoCodeAddressList.GeoCodeAddress address = AppRun.waitFor(new Callable<GeoCodeAddressList.GeoCodeAddress>() {
			public GeoCodeAddressList.GeoCodeAddress call() {
				return BaiduLocator.takeAddress(photo.getPath());
			}
		});
		assertEquals("上海市黄浦区", address.getFormatted_address());
		assertNull(BaiduLocator.takeAddress(photo.getPath()));
	}

	@Test
	public void localServerServesTheVideoFolderUntilStopped() throws Exception {
		// The served folder is the video folder, and a file there is returned byte for byte
		// whatever it holds.
		new File(AppConstants.videoDir).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(AppConstants.videoDir, "clip.mp4"));
		out.write("not really a video".getBytes("UTF-8"));
		out.close();
		LocalServer.ensureStarted();
		assertTrue(LocalServer.isRunning());
		assertEquals("not really a video", AppInfo.readStream(new URL("http://127.0.0.1:18888/clip.mp4").openStream()));
		// A path that climbs above the served folder is answered 404.
		assertEquals(404, ((java.net.HttpURLConnection) new URL("http://127.0.0.1:18888/../etc/passwd").openConnection()).getResponseCode());
		// nor a file of a sibling folder whose name begins with the served folder's
		new File(AppConstants.rootDir, "VideoDirPrivate").mkdirs();
		new FileOutputStream(new File(AppConstants.rootDir, "VideoDirPrivate/secret.txt")).close();
		assertEquals(404, ((java.net.HttpURLConnection) new URL("http://127.0.0.1:18888/../VideoDirPrivate/secret.txt").openConnection()).getResponseCode());
		// After stop, isRunning reports false.
		LocalServer.stop();
		assertFalse(LocalServer.isRunning());
	}

	@Test
	public void multipartUploadIsAnsweredInXml() throws Exception {
		// The content is four arbitrary bytes, sent as image/png with one form field.
		File data = file("share.png", new byte[] { 1, 2, 3, 4 });
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("user_id", "1");
		// uploadFile parses the server's XML answer into a ShareResult, while uploadFileText
		// returns the raw XML.
		ShareResult result = MultipartUploader.uploadFile(data.getPath(), "image/png", app.server.baseUrl() + "share/upload", fields);
		assertEquals("OK", result.getResult());
		assertEquals("1", result.getSave());
		assertTrue(result.getFileUrl().startsWith(app.server.baseUrl() + "files/"));
		String text = MultipartUploader.uploadFileText(data.getPath(), "image/png", app.server.baseUrl() + "share/upload", fields);
		assertTrue(text, text.contains("<result>OK</result>"));
	}

	@Test
	public void httpHelperGetsPostsUploadsAndReportsFailures() throws Exception {
		String base = app.server.baseUrl();
		// A vote on the first item of activity 103 gives the voters query below a user name to
		// return.
		String itemId = WebApi.fetchActItemsByTime("103", "", "").getData().getItems().get(0).getId();
		WebApi.voteUp("1", "token-aguang", itemId);
		List<com.solmevia.utility.Parameter> form = new ArrayList<com.solmevia.utility.Parameter>();
		form.add(new com.solmevia.utility.Parameter("item_id", itemId));
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("item_id", itemId));
		// The same voters query is sent three ways, as a form post, as a name-value post and as a
		// GET with a query string, and all three answers must be equal.
		String viaForm = HttpHelper.postForm(base + "item/voters", form);
		assertTrue(viaForm, viaForm.contains("阿光"));
		assertEquals(viaForm, HttpHelper.postParams(base + "item/voters", pairs));
		assertEquals(viaForm, HttpHelper.getWithQuery(base + "item/voters", "item_id=" + itemId));

		Map<String, String> fields = new HashMap<String, String>();
		fields.put("user_id", "2");
		fields.put("token", "token-xiaoyu");
		fields.put("act_id", "103");
		// A 300-byte file uploaded to activity 103 is answered with JSON whose result is OK.
		String upload = HttpHelper.uploadFile(base + "item/upload", file("u.jpg", new byte[300]).getPath(), "image/jpeg", fields, true);
		assertEquals("OK", WebApi.parseJson(upload, BaseContent.class).getResult());
		// an upload that is not answered with 200 gives no result
		assertNull(HttpHelper.uploadFile(base + "files/none.png", file("u.jpg", new byte[300]).getPath(), "image/jpeg", fields, false));
		assertNull(HttpHelper.uploadFileWithProgress(base + "files/none.png", file("u.jpg", new byte[300]).getPath(), "image/jpeg", fields, null, false));
		// a body in Chinese arrives as written
		HttpHelper.postBody(base + "item/comment", "user_id=1&token=token-aguang&act_id=103&item_id=" + itemId + "&content=好看", false);
		assertEquals("好看", WebApi.fetchComments(itemId, "", "1").getData().get(0).getContent());

		// A GET answered 404 gives null and posts a toast with the status code and a network
		// message; idling the looper shows it.
		assertNull(HttpHelper.getWithQuery(base + "files/none.png", ""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("404:网络不给力哦\n", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileDownloadThatBreaksOffLeavesNoFile() throws Exception {
		new File(AppConstants.audioDir).mkdirs();
		// A one-shot server on a free loopback port. It reads the request, announces a chunk of
		// 0x400 (1024) bytes, sends only ten and closes, so the body breaks off.
		final java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try {
					java.net.Socket client = server.accept();
					client.getInputStream().read(new byte[4096]);
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nten bytes!".getBytes("UTF-8"));
					client.close();
					server.close();
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}.start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/voice.amr";
		// The broken download gives null. By the second call the server is gone, so a second null
		// shows that no partial file was kept and returned as a cached copy.
		assertNull(AppUtils.getOrDownloadFile(url));
		assertNull(AppUtils.getOrDownloadFile(url));
	}

	@Test
	public void phoneCodeReportsTheNumberAndCarrier() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The server records each reported phone together with a carrier, and the recorded list is
		// read from its private phones field.
		shadowOf(telephony).setLine1Number("13800138000");
		shadowOf(telephony).setSubscriberId("460011234567890");
		assertEquals("OK", WebApi.sendPhoneCode().getResult());
		assertEquals("[{\"phone\":\"13800138000\",\"carrier\":\"中国联通\"}]", serverField("phones").toString());
	}

	@Test
	public void medalsAreLookedUpByKey() {
		// Each medal key gives a large and a small icon, and unknown or empty keys give null.
		assertEquals(R.drawable.genfeng_medal_fire24, MedalRegistry.getMedal("renqi").getLargeIcon());
		assertEquals(R.drawable.genfeng_medal_thunder12, MedalRegistry.getMedal("leiren").getSmallIcon());
		assertNull(MedalRegistry.getMedal("unknown"));
		assertNull(MedalRegistry.getMedal(""));
	}

	@Test
	public void deletedContentErrorIsExplainedAndClosesTheScreen() {
		BaseContent deleted = new BaseContent();
		// The deleted-content error shows an explanation; after its OK button, idleFor runs what
		// was posted within a second, which must finish the screen.
		deleted.setErrorcode("ERROR_LIVEROOM_DELETED");
		ErrorDialogHelper.showError(activity, deleted);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("抱歉,您查看的信息已删除", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clearingNotificationSettingsKeepsTheMasterSwitch() {
		// Two switches and the start hour are changed, then cleared: vote-up returns to on and the
		// start hour to 8, but the master switch stays off. formatTime pads both fields, so 7 and
		// 5 give 07:05.
		AppPreferences.setProgramAllNotify(false);
		AppPreferences.setVoteUpNotify(false);
		AppPreferences.setNotificationStartHour(6);
		AppPreferences.clearNotificationKeepProgramAll();
		assertFalse(AppPreferences.isProgramAllNotify());
		assertTrue(AppPreferences.isVoteUpNotify());
		assertEquals(8, AppPreferences.getNotificationStartHour());
		assertEquals("07:05", AppPreferences.formatTime(7, 5));
	}

	@Test
	public void timeAndHistoryHelpers() {
		long now = System.currentTimeMillis();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time = new SimpleDateFormat("HH:mm");
		// The two spare minutes keep the target past three full days while the test runs.
		Date inThreeDays = new Date(now + 3 * 24 * 3600 * 1000L + 120000);
		assertEquals("3天", AppUtils.relativeTimeLabel(day.format(inThreeDays), time.format(inThreeDays)));
		// 90 minutes ahead is shown in hours with one decimal: 1.5.
		Date inNinetyMinutes = new Date(now + 90 * 60000L);
		assertEquals("1.5小时", AppUtils.relativeTimeLabel(day.format(inNinetyMinutes), time.format(inNinetyMinutes)));
		assertEquals("（星期日）", AppUtils.weekdayLabel("2026-12-13"));

		// Ten distinct users fill the history. Saving user0 again moves it to the front without
		// adding an entry, so the length stays 10.
		for (int i = 0; i < 10; i++) {
			AppUtils.saveUserHistory("user" + i);
		}
		AppUtils.saveUserHistory("user0");
		String[] history = AppUtils.getUserHistory(activity);
		assertEquals(10, history.length);
		assertEquals("user0", history[0]);
		// full: a new user takes one of the first nine slots at random
		AppUtils.saveUserHistory("user10");
		history = AppUtils.getUserHistory(activity);
		assertEquals(10, history.length);
		// The last slot still holds user9, because the random slot is among the first nine.
		assertEquals("user9", history[9]);
		assertTrue(java.util.Arrays.asList(history).contains("user10"));
	}

	@Test
	public void streamUtilDropsLineBreaks() throws Exception {
		// Both \n and \r\n line breaks are removed.
		InputStream in = StreamUtil.readAsStream(new java.io.ByteArrayInputStream("<a>\n\n<b/>\r\n</a>".getBytes("UTF-8")));
		assertEquals("<a><b/></a>", AppInfo.readStream(in));
		// a response that breaks off is no response
		InputStream broken = new java.io.SequenceInputStream(new java.io.ByteArrayInputStream("<a>\n".getBytes("UTF-8")),
				new InputStream() {
					public int read() throws java.io.IOException {
						throw new java.io.IOException("connection reset");
					}
				});
		assertNull(StreamUtil.readAsStream(broken));
	}

	@Test
	public void downloadPageOpensInAnotherBrowserWithoutTheStockOne() {
		// checkActivities makes unresolvable activity starts fail, so the browser registered below
		// must be the one that is resolved.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
		filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
		com.solmevia.utility.AutoUpdater.openDownloadPage(activity);
		assertEquals(System.getProperty("autoupdater.url", "http://downloads.example/update.apk"), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void imageUrlBinderSetsTheBitmapOnEveryViewOfTheUrl() {
		ImageView first = new ImageView(activity);
		ImageView second = new ImageView(activity);
		ImageView other = new ImageView(activity);
		// Several views may wait on one URL. Applying a bitmap for u1 sets both of its views and
		// leaves the u2 view empty.
		ImageUrlBinder binder = new ImageUrlBinder();
		binder.bindUrl(first, "u1");
		binder.bindUrl(second, "u1");
		binder.bindUrl(other, "u2");
		Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		binder.applyBitmap("u1", bitmap);
		assertEquals(bitmap, ((BitmapDrawable) first.getDrawable()).getBitmap());
		assertEquals(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
		assertNull(other.getDrawable());
	}

	@Test
	public void analyticsCallsReachTheAgent() {
		AnalyticsUtil.trackEvent(activity, "SHARE_WEIXIN_FRIEND");
		AnalyticsUtil.beginEvent(activity, "PLAY");
		boolean seen = false;
		// The analytics agent's calls are observed through its log tag, where trackEvent must log
		// onEvent with the event name.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			seen |= item.msg.equals("onEvent SHARE_WEIXIN_FRIEND");
		}
		assertTrue(seen);
	}

	@Test
	public void repeatToastShowsAfterThreeSecondsAndEveryThreeSecondsAfter() {
		// Nothing shows within two seconds. The first toast appears at 3 s and the second at 6 s,
		// so by 7 s two have shown.
		RepeatToast.showRepeatedly(activity, R.string.app_name);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertNull(ShadowToast.getLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals("疯狂拍", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void musicPlayerPlaysALoadedFileToItsEnd() {
		// Robolectric's media player needs info for each data source: here 1000 ms long with no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final boolean[] finished = { false };
		MusicPlayer player = new MusicPlayer();
		player.setListener(new MusicPlayer.PlaybackListener() {
			public void onFinished() {
				finished[0] = true;
			}
		});
		player.load("/sdcard/song.mp3");
		// After 100 ms playback has begun. Two more seconds pass the 1000 ms end, so the listener
		// has fired and playing has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(finished[0]);
		assertFalse(player.isPlaying());
		// pause is also called after the end has been reached.
		player.pause();
	}

	@Test
	public void volumeMeterReportsLevelsUntilStopped() {
		final List<Integer> levels = new ArrayList<Integer>();
		VolumeMeter meter = new VolumeMeter(new VolumeMeter.LevelListener() {
			public void onLevel(int db) {
				levels.add(db);
			}
		});
		meter.start();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		// Three levels arrive within 500 ms, the first being 0. After stop, a further second adds
		// none.
		assertEquals(3, levels.size());
		assertEquals(Integer.valueOf(0), levels.get(0));
		meter.stop();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(3, levels.size());
	}
}
