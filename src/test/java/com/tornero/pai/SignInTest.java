package com.tornero.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.tornero.base.UserSession;
import com.tornero.content.UserProfile;
import com.tornero.custom.WeiboAuthorizeDialog;
import com.tornero.oauth.TencentWeiboOAuthConfig;
import com.tornero.oauth.WeiboOAuthConfig;
import com.tornero.pai.activity.SendPicActivity;
import com.tornero.util.AppUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private AppRun app;

	@Before
	public void start() throws Exception {
		app = new AppRun();
	}

	@After
	public void stop() {
		app.stop();
	}

	/** Starts the app again as a new process would: the in-memory session is gone. */
	private Activity restart() throws Exception {
		Field current = UserSession.class.getDeclaredField("currentProfile");
		current.setAccessible(true);
		current.set(null, null);
		return app.launch();
	}

	@Test
	public void sinaFallsBackFromSsoToTheWebPageAndSignsIn() throws Exception {
		// no Weibo app is installed
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.sina.weibo.remotessoservice");
		Activity home = app.launch();
		home.findViewById(R.id.title_bar_left_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_third_sina_btn).performClick();
		Dialog web = ShadowDialog.getLatestDialog();
		assertTrue(web instanceof WeiboAuthorizeDialog);
		assertTrue(shadowOf((WebView) web.findViewById(R.id.weibo_wv)).getLastLoadedUrl().contains("oauth/sina/authorize"));
		AppRun.completeAuthorizePage();
		UserProfile user = AppRun.waitFor(new Callable<UserProfile>() {
			public UserProfile call() {
				return UserSession.getCurrentProfile();
			}
		});
		assertEquals("1", user.getId());
		assertEquals("阿光", user.getNickname());
		assertFalse(web.isShowing());
		// the home list shows the signed-in user's avatar
		final android.widget.ImageView avatar = (android.widget.ImageView) home.findViewById(R.id.title_bar_avatar);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48;
			}
		});
	}

	@Test
	public void tencentSignsInANewUserWhoStaysSignedInUntilSigningOut() throws Exception {
		Activity home = app.launch();
		UserProfile user = AppRun.signIn(home);
		assertEquals("腾讯新朋友", user.getNickname());
		assertEquals("腾讯新朋友", user.getTencent_nickname());

		home = restart();
		assertEquals(user.getId(), UserSession.getCurrentProfile().getId());
		assertEquals(user.getToken(), UserSession.getCurrentProfile().getToken());

		home.findViewById(R.id.title_bar_left_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(UserSession.getCurrentProfile());
		restart();
		assertNull(UserSession.getCurrentProfile());
	}

	@Test
	public void qqAccountIsBoundFromTheShareToggleAndKept() throws Exception {
		Activity home = app.launch();
		final UserProfile user = AppRun.signIn(home);
		Intent intent = new Intent(home, SendPicActivity.class);
		intent.putExtra("INTENT_JUMP_ACT_ID_KEY", "103");
		Activity send = Robolectric.buildActivity(SendPicActivity.class, intent).setup().get();
		send.findViewById(R.id.share_qq).performClick();
		assertTrue(shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.weibo_wv)).getLastLoadedUrl()
				.contains("oauth/qq/authorize"));
		AppRun.completeAuthorizePage();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user.getQq_nickname().equals("QQ阿光");
			}
		});
		assertEquals("ENABLE", send.findViewById(R.id.share_qq).getTag());
		restart();
		assertEquals("QQ阿光", UserSession.getCurrentProfile().getQq_nickname());
	}

	@Test
	public void renrenAccountIsBoundToTheSignedInUser() throws Exception {
		Activity home = app.launch();
		final UserProfile user = AppRun.signIn(home);
		new WeiboAuthorizeDialog(home, 4, null).show();
		String code = Uri.parse(AppRun.authorizeRedirect()).getQueryParameter("code");
		((WeiboAuthorizeDialog) ShadowDialog.getLatestDialog()).new RenrenLoginTask().execute(code);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "人人用户".equals(user.getRenren_nickname());
			}
		});
	}

	@Test
	public void onlyTheCallbackAddressEndsTheSignInPage() throws Exception {
		Activity home = app.launch();
		home.findViewById(R.id.title_bar_left_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_third_tencent_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = (WebView) dialog.findViewById(R.id.weibo_wv);
		// another page of the provider is loaded in the view, a page of another host is not
		String page = Uri.parse(shadowOf(web).getLastLoadedUrl()).buildUpon().path("oauth/login").build().toString();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://provider.example/login");
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertTrue(dialog.isShowing());
		// the callback with an error closes the page without signing in
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.example/#error=access_denied");
		assertFalse(dialog.isShowing());
		assertNull(UserSession.getCurrentProfile());
	}

	@Test
	public void callbackFragmentsGiveTheTokenAndTheAccount() {
		assertTrue(WeiboOAuthConfig.saveTokens("abc&expires_in=3600&uid=42"));
		assertEquals("abc", AppUtils.sinaTokenCache.get("oauth_token"));
		assertEquals("42", AppUtils.sinaTokenCache.get("oauth_token_secret"));
		assertTrue(TencentWeiboOAuthConfig.saveTokens("def&expires_in=3600&openid=OPEN"));
		assertEquals("OPEN", AppUtils.tencentTokenCache.get("oauth_token_secret"));
		assertFalse(WeiboOAuthConfig.saveTokens("&expires_in=3600"));
	}
}
