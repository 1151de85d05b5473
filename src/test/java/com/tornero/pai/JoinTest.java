/*
 * Tests joining an activity with a picture: choosing a photo by camera or gallery from an
 * activity's detail, preparing it on the send screen, uploading it, and the draft notification
 * left when an upload fails. Before each test signIn registers MediaProvider under the media
 * authority, launches the home list and signs a user in, so every test starts on the home screen
 * with a profile. Photos are written by photo as small JPEGs whose EXIF asks for a quarter turn,
 * so tests can check that the app swaps width and height. Screens are either reached by clicks and
 * AppRun.next, or built directly by Robolectric from an intent.
 */
package com.tornero.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornero.base.AppPreferences;
import com.tornero.content.ActDetailContent;
import com.tornero.content.UserProfile;
import com.tornero.net.WebApi;
import com.tornero.pai.activity.SendPicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {
	/**
	 * Set in signIn: the runner, the home screen it launched and the signed-in user's profile,
	 * which later checks read for uploads and account binding.
	 */
	private AppRun app;
	private Activity home;
	private UserProfile user;

	/**
	 * The device's media provider, as far as the framework uses it when a camera request carries a
	 * file address: a scanned file keeps its address.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers any call with the file named by arg as a file Uri under EXTRA_STREAM; method
			// and extras are ignored.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Nothing to set up, and true reports a successful start.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations hold no data: queries and types come back null, and changes
		 * report zero rows.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void signIn() throws Exception {
		// Registered first, so the media authority exists before any screen sends a camera
		// request.
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		app = new AppRun();
		home = app.launch();
		user = AppRun.signIn(home);
	}

	@After
	public void stop() {
		app.stop();
	}

	/** A 40x20 JPEG whose EXIF says it was taken turned by 90 degrees. */
	private static File photo(File file) throws Exception {
		// 40 wide and 20 high; after the quarter turn the app should store it 20 wide and 40 high.
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		// Only the orientation tag changes and the pixels stay landscape, so an upright result
		// proves that the app applied the turn.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return file;
	}

	private Activity openDetail() {
		ListView list = (ListView) home.findViewById(R.id.act_list);
		// Row 0 of the home list is the activity with id 103, which the sends below join.
		AppRun.clickInRow(list, 0, R.id.act_pic_root);
		return app.next(home);
	}

	private static Intent pickFrom(Activity activity, int button) {
		// The latest dialog is the photo chooser opened by a title button. Its button starts an
		// activity for a result, which Robolectric records instead of running.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void cameraPhotoIsTurnedUprightAndOpensTheSendScreen() throws Exception {
		Activity detail = openDetail();
		// The second right title button opens the take-photo dialog.
		detail.findViewById(R.id.title_bar_right_btn_2).performClick();
		Intent camera = pickFrom(detail, R.id.camera_btn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs: the test writes the photo at the address the request named in
		// EXTRA_OUTPUT, then returns RESULT_OK with no data, as a camera that saved to that
		// address does.
		File file = photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);

		Activity send = app.next(detail);
		assertTrue(send instanceof SendPicActivity);
		assertEquals("103", send.getIntent().getStringExtra("INTENT_JUMP_ACT_ID_KEY"));
		assertEquals(file.getPath(), send.getIntent().getStringExtra("INTENT_JUMP_PIC_PATH_KEY"));
		// The app rewrites the file upright, so 40x20 turned a quarter becomes 20 wide and 40
		// high.
		Bitmap upright = BitmapFactory.decodeFile(file.getPath());
		assertEquals(20, upright.getWidth());
		assertEquals(40, upright.getHeight());
	}

	/**
	 * Takes a photo from the screen the intent opens with the button given, while the system
	 * recreates that screen; returns the path that the send screen is opened with.
	 */
	private String photoAfterRecreation(Intent launch, int button) throws Exception {
		// setup drives the new screen through create, start and resume before its button is
		// clicked.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(AppRun.activityClass(launch), launch).setup();
		screen.get().findViewById(button).performClick();
		Intent camera = pickFrom(screen.get(), R.id.camera_btn);
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// recreate replaces the screen between the camera request and its result, so the photo's
		// path must survive in the saved state for the new screen to find it.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		return app.next(screen.get()).getIntent().getStringExtra("INTENT_JUMP_PIC_PATH_KEY");
	}

	@Test
	public void cameraPhotoIsFoundAfterTheScreenWasRecreated() throws Exception {
		Activity detail = openDetail();
		// Three screens offer the camera: the activity detail, its info screen, and the page of
		// the grid's first picture.
		assertNotNull(photoAfterRecreation(detail.getIntent(), R.id.title_bar_right_btn_2));
		detail.findViewById(R.id.act_pic_root).performClick();
		assertNotNull(photoAfterRecreation(app.next(detail).getIntent(), R.id.title_bar_right_btn));
		final ListView grid = (ListView) detail.findViewById(R.id.act_detail_list);
		// The grid must hold more than header and footer before a picture cell can be clicked.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() > 2;
			}
		});
		AppRun.clickInRow(grid, 1, R.id.pic_root_1);
		assertNotNull(photoAfterRecreation(app.next(detail).getIntent(), R.id.title_bar_right_btn));
	}

	@Test
	public void galleryPickOpensTheSendScreenWithItsFile() throws Exception {
		Activity detail = openDetail();
		detail.findViewById(R.id.title_bar_right_btn_2).performClick();
		// The gallery is asked with GET_CONTENT; its result carries a file Uri, and the send
		// screen must open with that file's path.
		Intent gallery = pickFrom(detail, R.id.gallery_btn);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File file = photo(File.createTempFile("gallery", ".jpg"));
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Activity send = app.next(detail);
		assertEquals(file.getPath(), send.getIntent().getStringExtra("INTENT_JUMP_PIC_PATH_KEY"));
	}

	/**
	 * Builds the send screen directly for activity 103 with a fresh rotated-EXIF photo and the
	 * given comment, which may be null.
	 */
	private Activity sendScreen(String comment) throws Exception {
		Intent intent = new Intent(home, SendPicActivity.class);
		intent.putExtra("INTENT_JUMP_ACT_ID_KEY", "103");
		intent.putExtra("INTENT_JUMP_PIC_PATH_KEY", photo(File.createTempFile("pick", ".jpg")).getPath());
		intent.putExtra("INTENT_JUMP_PIC_COMMENT_KEY", comment);
		return Robolectric.buildActivity(SendPicActivity.class, intent).setup().get();
	}

	private static Bitmap shown(Activity send) {
		// Throws if the send screen's picture holds no BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) send.findViewById(R.id.pic)).getDrawable()).getBitmap();
	}

	@Test
	public void rotatedPictureWithItsCommentIsUploadedAndListedFirst() throws Exception {
		Activity detail = openDetail();
		Activity send = sendScreen(null);
		// The screen first shows the stored pixels, 40 wide; the rotate button turns them to 20
		// wide.
		assertEquals(40, shown(send).getWidth());
		send.findViewById(R.id.rotate_btn).performClick();
		assertEquals(20, shown(send).getWidth());
		((EditText) send.findViewById(R.id.send_pic_edit)).setText("我家的小白");
		send.findViewById(R.id.title_bar_right_btn).performClick();
		// Sending closes the screen at once; the upload carries on after it and reports success
		// with a toast.
		assertTrue(send.isFinishing());

		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "上传图片成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The newest item by time is the upload, and its stored width and height follow the
		// rotation: 20 by 40.
		ActDetailContent.ActJoinItem first = WebApi.fetchActItemsByTime("103", "", user.getId()).getData().getItems().get(0);
		assertEquals("我家的小白", first.getMemo());
		assertEquals("20", first.getPic_width());
		assertEquals("40", first.getPic_height());
		// the open activity detail heard of the upload and reloads: header, one row of two, footer
		final ListView grid = (ListView) detail.findViewById(R.id.act_detail_list);
		// The header's picture count changes to 2 once the reload has finished.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) grid.findViewById(R.id.act_pic_num)).getText().toString().equals("2");
			}
		});
	}

	@Test
	public void failedUploadBecomesALinkToTheDraft() throws Exception {
		Activity send = sendScreen("草稿");
		// The server is stopped before sending, so the upload fails.
		app.server.stop();
		send.findViewById(R.id.title_bar_right_btn).performClick();
		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only a notification whose content intent names a component counts; any other posted
		// during the upload is passed over.
		Notification notification = AppRun.waitFor(new Callable<Notification>() {
			public Notification call() {
				for (Notification n : shadowOf(manager).getAllNotifications()) {
					Intent target = shadowOf(n.contentIntent).getSavedIntent();
					if (target.getComponent() != null) {
						return n;
					}
				}
				return null;
			}
		});
		// The notification's RemoteViews are applied to a throwaway parent so the text it shows
		// can be read.
		View view = notification.contentView.apply(home, new FrameLayout(home));
		assertEquals("上传失败,点击进入草稿箱 ", ((TextView) view.findViewById(R.id.upload_progress_text)).getText().toString());
		// a second failed upload keeps its own draft, and the first keeps the first
		sendScreen("第二份").findViewById(R.id.title_bar_right_btn).performClick();
		// Both failures must leave a linked notification; two links show that the second did not
		// replace the first.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int links = 0;
				for (Notification n : shadowOf(manager).getAllNotifications()) {
					links += shadowOf(n.contentIntent).getSavedIntent().getComponent() != null ? 1 : 0;
				}
				return links == 2;
			}
		});
		// The first notification's saved intent reopens the send screen with the first draft's
		// comment and picture.
		Intent draft = shadowOf(notification.contentIntent).getSavedIntent();
		Activity reopened = Robolectric.buildActivity(SendPicActivity.class, draft).setup().get();
		assertEquals("草稿", ((EditText) reopened.findViewById(R.id.send_pic_edit)).getText().toString());
		assertNotNull(shown(reopened));
	}

	@Test
	public void shareTogglesFlipBoundAccountsAndAuthorizeUnboundOnes() throws Exception {
		Activity send = sendScreen(null);
		// Each toggle keeps its state in its tag as ENABLE or DISABLE, and a bound account's
		// choice is also saved in the app's preferences.
		ImageButton tencent = (ImageButton) send.findViewById(R.id.share_tencent);
		ImageButton sina = (ImageButton) send.findViewById(R.id.share_sina);
		// a bound account shares by default; a tap turns it off, the next on again
		assertEquals("ENABLE", tencent.getTag());
		tencent.performClick();
		assertEquals("DISABLE", tencent.getTag());
		assertFalse(AppPreferences.getConfigBoolean("SHARE_TENCENT_STATE_TAG"));
		tencent.performClick();
		assertEquals("ENABLE", tencent.getTag());
		assertTrue(AppPreferences.getConfigBoolean("SHARE_TENCENT_STATE_TAG"));

		// Sina is not bound: the tap opens its authorize page and binds it, the flag stays off
		sina.performClick();
		// AppRun completes the authorize page so the binding finishes; the nickname is then filled
		// in asynchronously, so the test polls for it.
		AppRun.completeAuthorizePage();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !user.getSina_nickname().equals("");
			}
		});
		assertEquals("阿光的微博", user.getSina_nickname());
		// After binding, the toggle shows ENABLE, and a tap turns it off as for any bound account.
		assertEquals("ENABLE", sina.getTag());
		sina.performClick();
		assertEquals("DISABLE", sina.getTag());
	}

	@Test
	public void shareTogglesDoNothingSignedOut() throws Exception {
		Intent intent = sendScreen(null).getIntent();
		// The profile is cleared and the send screen built anew from the same intent, so it starts
		// signed out.
		com.tornero.base.UserSession.setCurrentProfile(null);
		Activity send = Robolectric.buildActivity(SendPicActivity.class, intent).setup().get();
		// The latest dialog is kept so the test can show that the taps open no new one.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.share_sina, R.id.share_weixin }) {
			ImageButton button = (ImageButton) send.findViewById(id);
			button.performClick();
			assertEquals("DISABLE", button.getTag());
		}
		// The stored flags for both accounts stay true although the buttons show DISABLE: signed
		// out, a tap changes only the button.
		assertTrue(AppPreferences.getConfigBoolean("SHARE_SINA_STATE_TAG"));
		assertTrue(AppPreferences.getConfigBoolean("SHARE_WEIXIN_STATE_TAG"));
		assertEquals(before, ShadowDialog.getLatestDialog());
	}
}
