/*
 * Robolectric tests of the picture browser, CrazyJoinDetaiActivity: how it is reached from the
 * home list and an activity's picture grid, paging through pictures, loading a picture known only
 * by its id, voting, the comment dialog, reporting and sharing to WeChat. openDetail and
 * openPicture walk from the home list to the browser through AppRun, and page finds the view the
 * pager made for one position. Each test launches the app fresh and stops it afterwards. The
 * pictures, comments and reports come from the test server that app.server exposes, and the tests
 * read it back with WebApi or by reflection.
 */
package com.tornero.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornero.base.AppConstants;
import com.tornero.base.BitmapCache;
import com.tornero.base.WeChatShare;
import com.tornero.content.ActDetailContent;
import com.tornero.content.CommentContent;
import com.tornero.custom.CommentDialog;
import com.tornero.custom.ThirdPartyLoginDialog;
import com.tornero.net.WebApi;
import com.tornero.pai.activity.CrazyJoinDetaiActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureBrowserTest {
	private AppRun app;
	private Activity home;

	@Before
	public void start() throws Exception {
		app = new AppRun();
		home = app.launch();
	}

	@After
	public void stop() {
		app.stop();
	}

	private Activity openDetail(int row) {
		// Waits until the home list holds more than one row, taps the picture area of the given
		// row and returns the activity that the tap started.
		final ListView list = (ListView) home.findViewById(R.id.act_list);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 1;
			}
		});
		AppRun.clickInRow(list, row, R.id.act_pic_root);
		return app.next(home);
	}

	/** Opens the activity detail of the home row, waits for its grid and taps a picture in it. */
	private Activity openPicture(int actRow, final int gridRow, int cell) {
		Activity detail = openDetail(actRow);
		final ListView grid = (ListView) detail.findViewById(R.id.act_detail_list);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The grid must hold more than gridRow + 1 rows before row gridRow is tapped.
				return grid.getAdapter().getCount() > gridRow + 1;
			}
		});
		AppRun.clickInRow(grid, gridRow, cell);
		return app.next(detail);
	}

	/** The page view the pager made for the position. */
	private static View page(Activity browser, int position) {
		ViewPager pager = (ViewPager) browser.findViewById(R.id.genfeng_crazy_join_detail_pageview);
		// Fragments are found by the tag that FragmentPagerAdapter gives them, built from the
		// pager id and the position, so only pages the pager has created can be found.
		return ((FragmentActivity) browser).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void tappedPictureShowsItsAuthorMemoAndMedal() {
		// the awarded activity: three new pictures, then 雨夜 (编辑推荐奖) first in the second row
		Activity browser = openPicture(2, 2, R.id.pic_root_1);
		assertTrue(browser instanceof CrazyJoinDetaiActivity);
		// Three new pictures come first, so the first picture of the second row opens at index 3
		// of the browser's list.
		assertEquals(3, browser.getIntent().getIntExtra("INTENT_INIT_ACT_PAGE_KEY", -1));
		View page = page(browser, 3);
		assertEquals("老周", text(page, R.id.genfeng_crazy_join_detail_user_name));
		assertEquals("雨夜", text(page, R.id.genfeng_crazy_join_detail_describe));
		assertEquals("编辑推荐奖", text(page, R.id.genfeng_crazy_join_detail_medal_name));
		assertEquals(View.VISIBLE, page.findViewById(R.id.genfeng_crazy_join_detail_award_root).getVisibility());
		// The picture next to it has no award, so its award area is gone.
		assertEquals(View.GONE, page(browser, 2).findViewById(R.id.genfeng_crazy_join_detail_award_root).getVisibility());
	}

	@Test
	public void lastPictureOfAFullPageLoadsTheNextAndTheLongerListGoesBack() {
		Activity detail = openDetail(1);
		final ListView grid = (ListView) detail.findViewById(R.id.act_detail_list);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The grid starts at eight rows; the 18 pictures behind them are all passed to the
				// browser.
				return grid.getAdapter().getCount() == 8;
			}
		});
		AppRun.clickInRow(grid, 1, R.id.pic_root_1);
		final Activity browser = app.next(detail);
		final ViewPager pager = (ViewPager) browser.findViewById(R.id.genfeng_crazy_join_detail_pageview);
		assertEquals(18, pager.getAdapter().getCount());
		// Moving to the last picture, index 17, makes the browser load the next page, which brings
		// the count to 22.
		pager.setCurrentItem(17);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter().getCount() == 22;
			}
		});
		browser.findViewById(R.id.title_bar_left_btn).performClick();
		Intent result = shadowOf(browser).getResultIntent();
		// Back returns result code 100 with the longer list, and giving that result to the detail
		// activity grows its grid.
		assertEquals(100, shadowOf(browser).getResultCode());
		shadowOf(detail).receiveResult(browser.getIntent(), 100, result);
		// header, eight rows, and the footer now hidden
		assertEquals(10, grid.getAdapter().getCount());
	}

	@Test
	public void pictureKnownOnlyByIdIsFetchedFirst() {
		ActDetailContent.ActJoinItem known = WebApi.fetchActItemsByTime("103", "", "").getData().getItems().get(0);
		ArrayList<ActDetailContent.ActJoinItem> photos = new ArrayList<ActDetailContent.ActJoinItem>();
		ActDetailContent.ActJoinItem byId = new ActDetailContent.ActJoinItem();
		// The browser gets only the id and the activity id, so it must fetch the rest; the page
		// shows the description and author once the fetch is done.
		byId.setId(known.getId());
		byId.setAct_id("103");
		photos.add(byId);
		Intent intent = new Intent(home, CrazyJoinDetaiActivity.class);
		intent.putParcelableArrayListExtra("INTENT_ACT_ITEM_ARRAY_KEY", photos);
		final Activity browser = Robolectric.buildActivity(CrazyJoinDetaiActivity.class, intent).setup().get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page(browser, 0), R.id.genfeng_crazy_join_detail_describe).equals("午睡");
			}
		});
		assertEquals("老周", text(page(browser, 0), R.id.genfeng_crazy_join_detail_user_name));
		assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
	}

	@Test
	public void voteNeedsAUserAndCountsOnce() throws Exception {
		Activity browser = openPicture(0, 1, R.id.pic_root_1);
		browser.findViewById(R.id.genfeng_crazy_join_detail_zan_btn).performClick();
		// Voting while signed out opens the login dialog instead of voting.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ThirdPartyLoginDialog);

		AppRun.signInWithOpenDialog();
		final TextView count = (TextView) browser.findViewById(R.id.genfeng_crazy_join_detail_zan_num);
		browser.findViewById(R.id.genfeng_crazy_join_detail_zan_btn).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().equals("1");
			}
		});
		assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
		// A second vote must change nothing: the main looper is drained, background work gets 300
		// ms and the looper is drained again before the count is checked both on screen and on the
		// server.
		browser.findViewById(R.id.genfeng_crazy_join_detail_zan_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", count.getText().toString());
		String itemId = WebApi.fetchActItemsByTime("103", "", "").getData().getItems().get(0).getId();
		assertEquals("1", WebApi.fetchItemInfo(itemId, "").getData().getVote_up());
	}

	@Test
	public void commentsLoadPostAndReplyWithinTheLengthLimit() throws Exception {
		String itemId = WebApi.fetchActItemsByTime("103", "", "").getData().getItems().get(0).getId();
		// User "1" (阿光) votes once and comments once, so the dialog waits for one voter in the
		// vote row and two rows in the list.
		WebApi.voteUp("1", "token-aguang", itemId);
		WebApi.postComment("1", "token-aguang", "103", itemId, "好可爱", "", "", "");
		AppRun.signIn(home);
		final Activity browser = openPicture(0, 1, R.id.pic_root_1);

		browser.findViewById(R.id.genfeng_crazy_join_detail_comment_btn).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView list = (ListView) dialog.findViewById(R.id.genfeng_join_detail_comment_dialog_list);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.view.ViewGroup) dialog.findViewById(R.id.genfeng_comment_dialog_zan_root)).getChildCount() == 1
						&& list.getAdapter().getCount() == 2;
			}
		});
		EditText edit = (EditText) dialog.findViewById(R.id.genfeng_join_detail_comment_dialog_edit);
		dialog.findViewById(R.id.genfeng_join_detail_comment_dialog_send_btn).performClick();
		// Sending empty text only shows a toast.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		StringBuilder tooLong = new StringBuilder();
		for (int i = 0; i < 105; i++) {
			tooLong.append('字');
		}
		// The 105 characters and the one appended after them are cut to 100, and a toast gives the
		// limit.
		edit.setText(tooLong);
		edit.append("!");
		assertEquals(100, edit.getText().length());
		assertEquals("内容不能超过100个字", ShadowToast.getTextOfLatestToast());

		// reply to 阿光's comment
		AppRun.clickInRow(list, 0, R.id.genfeng_join_detail_comment_reply);
		TextView reply = (TextView) dialog.findViewById(R.id.genfeng_join_detail_comment_reply_text);
		assertEquals(View.VISIBLE, reply.getVisibility());
		assertTrue(reply.getText().toString().contains("阿光"));
		edit.setText("谢谢");
		dialog.findViewById(R.id.genfeng_join_detail_comment_dialog_send_btn).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3
						&& ((TextView) browser.findViewById(R.id.genfeng_crazy_join_detail_comment_num)).getText().toString().equals("2");
			}
		});
		// The reply comes back first among the comments, addressed to user "1", and the reply hint
		// hides once it has been sent.
		CommentContent.CommentContentData sent = WebApi.fetchComments(itemId, "", "").getData().get(0);
		assertEquals("谢谢", sent.getContent());
		assertEquals("1", sent.getTo_user_id());
		assertEquals(View.GONE, reply.getVisibility());
	}

	@Test
	public void reportSendsThePictureAndTheUser() throws Exception {
		Activity browser = openPicture(0, 1, R.id.pic_root_1);
		browser.findViewById(R.id.genfeng_crazy_join_detail_more_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.report_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final String itemId = WebApi.fetchActItemsByTime("103", "", "").getData().getItems().get(0).getId();
		// reports is a private field of the test server; its text is searched for the picture's
		// item_id.
		final Field reports = app.server.getClass().getDeclaredField("reports");
		reports.setAccessible(true);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((List<?>) reports.get(app.server)).toString().contains("\"item_id\":\"" + itemId + "\"");
			}
		});
		assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheScaledPictureToWeChat() {
		Activity browser = openPicture(0, 1, R.id.pic_root_1);
		// Sharing to friends' moments starts an activity in the WeChat package, and its extras
		// carry the scene, a transaction that starts with "img", the media type and thumbnail
		// bytes.
		browser.findViewById(R.id.genfeng_crazy_join_detail_share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lookle_share_dialog_to_friendsZone).performClick();
		Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(toWeChat);
		assertEquals("com.tencent.mm", toWeChat.getPackage());
		assertEquals(1, toWeChat.getIntExtra("scene", -1));
		assertTrue(toWeChat.getStringExtra("transaction").startsWith("img"));
		assertEquals("WXImageObject", toWeChat.getStringExtra("mediaType"));
		assertTrue(toWeChat.getByteArrayExtra("thumbData").length > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareTakesAPictureOfThumbnailSizeAndNothingThatIsNoPicture() {
		new File(AppConstants.imageVersionDir).mkdirs();
		// A 150 by 100 bitmap is saved in the cache under its URL, and sharing that URL yields
		// thumbnail bytes.
		BitmapCache.saveBitmap("http://h/small.png?time=1", Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888));
		new WeChatShare(RuntimeEnvironment.getApplication()).shareScaledImage("http://h/small.png?time=1", false);
		Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(toWeChat.getByteArrayExtra("thumbData").length > 0);
		// A server URL that is not a picture is not shared, so no activity starts.
		new WeChatShare(RuntimeEnvironment.getApplication()).shareScaledImage(app.server.baseUrl() + "act/list?page=1", false);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
