/*
 * Exercises WebApi against a BackendServer started before each test and stopped after it, with the
 * webapi.base property pointed at the server for that time. The tests cover paging of activities,
 * items and comments, voting, notices, upload progress, the version check, and third-party sign-in
 * through the OAuth config's saveTokens.
 */
package com.tornero.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tornero.content.ActContentList;
import com.tornero.content.ActDetailContent;
import com.tornero.content.AddPicResultContent;
import com.tornero.content.CommentContent;
import com.tornero.content.MessageBoxContent;
import com.tornero.content.UserLoginContent;
import com.tornero.oauth.WeiboOAuthConfig;
import com.tornero.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {
	private BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start();
		// The tests rely on WebApi reading its base address from this property; clearing it
		// afterwards stops later tests from reaching a stopped server.
		System.setProperty("webapi.base", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("webapi.base");
	}

	@Test
	public void activityListIsNewestFirstAndPaged() {
		ActContentList first = WebApi.fetchActList(1);
		assertEquals("OK", first.getResult());
		// A full first page holds 20 activities; the 3 on the second page make 23 in all.
		assertEquals(20, first.getData().size());
		assertEquals("103", first.getData().get(0).getId());
		assertEquals("22", first.getData().get(1).getJoin_num());
		assertEquals(3, WebApi.fetchActList(2).getData().size());
		assertEquals("0011", WebApi.fetchActList(2).getData().get(2).getId());

		// With the server gone, the fetch returns null instead of throwing.
		server.stop();
		assertNull(WebApi.fetchActList(1));
	}

	@Test
	public void itemsPageByTimeAndByPage() {
		ActDetailContent first = WebApi.fetchActItemsByTime("102", "", "1");
		ArrayList<ActDetailContent.ActJoinItem> items = first.getData().getItems();
		assertEquals("秋日街拍", first.getData().getAct().getName());
		assertEquals(18, items.size());
		// The last shown item's created_microtime is the cursor for the next page: passing it
		// returns the remaining 4 of 22, the same count as page 2 fetched by number.
		String last = items.get(17).getCreated_microtime();
		assertEquals(4, WebApi.fetchActItemsByTime("102", last, "1").getData().getItems().size());
		assertEquals(4, WebApi.fetchActItems("102", 2, "1").getData().getItems().size());
		assertEquals(items.get(0).getId(), WebApi.fetchActItems("102", 1, "1").getData().getItems().get(0).getId());
	}

	@Test
	public void voteCountsOncePerUserAndTellsTheOwner() {
		String itemId = WebApi.fetchActItemsByTime("103", "", "1").getData().getItems().get(0).getId();
		// A second vote by the same user is refused with ALREADY_VOTED and an unknown token with
		// NOT_SIGNED_IN, so vote_up stays at 1.
		assertEquals("OK", WebApi.voteUp("1", "token-aguang", itemId).getResult());
		assertEquals("ALREADY_VOTED", WebApi.voteUp("1", "token-aguang", itemId).getErrorcode());
		assertEquals("NOT_SIGNED_IN", WebApi.voteUp("1", "wrong", itemId).getErrorcode());
		ActDetailContent.ActJoinItem item = WebApi.fetchItemInfo(itemId, "1").getData();
		assertEquals("1", item.getVote_up());
		assertEquals("1", item.getVoted());
		// voted depends on the viewer: user 1 sees "1" and user 2 sees "0".
		assertEquals("0", WebApi.fetchItemInfo(itemId, "2").getData().getVoted());
		assertEquals(1, WebApi.fetchVoters(itemId).getData().size());

		// User 3 is treated as the item's owner: the vote's notice is first in that box and is
		// counted as unread.
		MessageBoxContent notices = WebApi.fetchUserNotices("3", "token-laozhou", 1);
		assertEquals("vote_up", notices.getData().get(0).getType());
		assertEquals(itemId, notices.getData().get(0).getParams().getItem_id());
		assertEquals("1", notices.getTotal_not_read());
	}

	@Test
	public void commentsKeepTheirTextAndPageAfterTheLastShown() {
		String itemId = WebApi.fetchActItemsByTime("103", "", "1").getData().getItems().get(0).getId();
		// The 21 comments plus one reply make 22. The first page shows 20 newest first, so the
		// reply leads and "好看21" follows, and the page after the last shown holds 2.
		for (int i = 1; i <= 21; i++) {
			assertEquals("OK", WebApi.postComment("1", "token-aguang", "103", itemId, "好看" + i, "", "", "").getResult());
		}
		WebApi.postComment("2", "token-xiaoyu", "103", itemId, "同意", "1", "阿光", "").getResult();
		CommentContent page = WebApi.fetchComments(itemId, "", "1");
		assertEquals(20, page.getData().size());
		assertEquals("同意", page.getData().get(0).getContent());
		assertEquals("1", page.getData().get(0).getTo_user_id());
		assertEquals("好看21", page.getData().get(1).getContent());
		String last = page.getData().get(19).getCreated_microtime();
		assertEquals(2, WebApi.fetchComments(itemId, last, "1").getData().size());
		// Whitespace alone counts as an empty comment.
		assertEquals("EMPTY_COMMENT", WebApi.postComment("1", "token-aguang", "103", itemId, " ", "", "", "").getErrorcode());
	}

	@Test
	public void noticesArePulledByTypeMarkedReadAndCleared() {
		String itemId = WebApi.fetchActItemsByTime("103", "", "1").getData().getItems().get(0).getId();
		WebApi.voteUp("1", "token-aguang", itemId);
		WebApi.postComment("2", "token-xiaoyu", "103", itemId, "真可爱", "", "", "");
		// The type filter is a comma list: "comment" alone returns 1 notice, while
		// "comment,vote_up" returns both.
		assertEquals(1, WebApi.pullNotices("3", "token-laozhou", "", "comment").getData().size());
		MessageBoxContent pulled = WebApi.pullNotices("3", "token-laozhou", "", "comment,vote_up");
		assertEquals(2, pulled.getData().size());
		assertEquals(0, WebApi.pullNotices("3", "token-laozhou", pulled.getData().get(0).getCreated_microtime(),
				"comment,vote_up").getData().size());
		// With an empty user id and token, broadcast-type notices still come back, to_home first.
		assertEquals("to_home", WebApi.pullNotices("", "", "", "to_home,to_liveroom").getData().get(0).getType());

		assertEquals("OK", WebApi.markAllNoticesRead("3", "token-laozhou").getResult());
		assertEquals("0", WebApi.fetchUserNotices("3", "token-laozhou", 1).getTotal_not_read());
		WebApi.cleanNotices("3", "token-laozhou");
		assertEquals(0, WebApi.fetchUserNotices("3", "token-laozhou", 1).getData().size());
	}

	@Test
	public void uploadReportsProgressAndListsThePictureFirst() throws Exception {
		File pic = File.createTempFile("upload", ".jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[20000]);
		out.close();
		// progress records the msg.what of each handler message, used here as a percentage from 0
		// to 100.
		final List<Integer> progress = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				progress.add(msg.what);
			}
		};
		AddPicResultContent result = WebApi.uploadPicture("2", "token-xiaoyu", "103", pic.getPath(), "新照片", handler);
		// The handler's messages are queued on the main looper; idling it delivers them before
		// progress is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("OK", result.getResult());
		assertEquals(Integer.valueOf(0), progress.get(0));
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		assertTrue(progress.size() > 3);
		ActDetailContent.ActJoinItem first = WebApi.fetchActItemsByTime("103", "", "2").getData().getItems().get(0);
		assertEquals(result.getData().getId(), first.getId());
		assertEquals("新照片", first.getMemo());
		HttpURLConnection conn = (HttpURLConnection) new URL(first.getPic()).openConnection();
		assertEquals(200, conn.getResponseCode());
		// The listed pic address is fetchable and returns exactly the 20000 uploaded bytes.
		assertEquals(20000, conn.getContentLength());
		// A bad token gives a reply with no data rather than a null reply, and a null handler is
		// accepted.
		assertNull(WebApi.uploadPicture("2", "wrong", "103", pic.getPath(), "", null).getData());
	}

	@Test
	public void latestVersionComesFromTheServer() {
		assertEquals("2", WebApi.fetchLatestVersion(1).getVersion_code());
	}

	@Test
	public void signsInWithTheTokenTheProviderIssued() throws Exception {
		// Redirects are not followed, so the Location header, which carries the token in its
		// fragment, can be read.
		HttpURLConnection conn = (HttpURLConnection) new URL(WeiboOAuthConfig.getAuthorizeUrl()).openConnection();
		conn.setInstanceFollowRedirects(false);
		String location = conn.getHeaderField("Location");
		assertTrue(location, location.startsWith("http://app.example/#access_token="));
		// Only the part after access_token= is passed; saveTokens splits it on "&", stores the
		// first part as oauth_token and stores the uid value as oauth_token_secret.
		assertTrue(WeiboOAuthConfig.saveTokens(location.substring("http://app.example/#access_token=".length())));
		UserLoginContent login = WebApi.fetchUserByThirdAccount("sina_weibo", AppUtils.sinaTokenCache.get("oauth_token"),
				AppUtils.sinaTokenCache.get("oauth_token_secret"));
		assertNotNull(login);
		assertEquals("阿光", login.getData().getNickname());
		assertEquals("阿光的微博", login.getData().getSina_nickname());
		assertEquals("INVALID_TOKEN", WebApi.fetchUserByThirdAccount("sina_weibo", "forged", "1900000001").getErrorcode());
	}
}
