package com.tornero.pai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornero.base.UserSession;
import com.tornero.content.UserProfile;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Runs the app as its host would: the backend stand-in in-process with webapi.base pointed at it,
 * the launcher activity first, and each activity the app starts built in turn.
 */
public class AppRun {
	public final BackendServer server;

	public AppRun() throws Exception {
		server = BackendServer.start();
		System.setProperty("webapi.base", server.baseUrl());
		// Cleared in stop along with webapi.base.
		System.setProperty("autoupdater.url", server.baseUrl() + "download/update.apk");
	}

	public void stop() {
		server.stop();
		System.clearProperty("webapi.base");
		System.clearProperty("autoupdater.url");
	}

	/** The row view the list shows at the position, made by its adapter. */
	public static View row(ListView list, int position) {
		// Passing no recycled view makes the adapter build the row anew. Clicks on it reach only
		// listeners that getView set.
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks the view of the id in the list's row at the position. */
	public static void clickInRow(ListView list, int position, int id) {
		row(list, position).findViewById(id).performClick();
	}

	/** Starts the app from its launcher and returns the first screen after the splash. */
	public Activity launch() {
		Activity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
		return next(splash);
	}

	/** Creates and starts the service the app asked to start, as the system would. */
	public static Service startService() {
		Intent intent = waitFor(new Callable<Intent>() {
			public Intent call() {
				// getNextStartedService consumes the intent and gives null until one is queued.
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			}
		});
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Creates the service, then runs onStartCommand with flags 0 and startId 1.
			return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the app starts an activity, then builds and shows it. */
	public Activity next(final Activity from) {
		Intent intent = waitFor(new Callable<Intent>() {
			public Intent call() {
				// getNextStartedActivity consumes the intent, so each call of next moves on one
				// activity.
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		});
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
		return controller.setup().get();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper, 100 ms at a time with 25 ms of real time between for the app's
	 * background work, until the condition gives non-null or true (400 rounds at most).
	 */
	public static <T> T waitFor(Callable<T> condition) {
		try {
			// At most 400 rounds: 40 s of looper time and at least 10 s of real sleep.
			for (int i = 0; i < 400; i++) {
				ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
				T value = condition.call();
				// Boolean.FALSE counts as not done, so a Callable<Boolean> works too.
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
				// Real time, so that background threads such as HTTP calls can progress.
				Thread.sleep(25);
			}
		} catch (Exception e) {
			// Exceptions from the condition end the wait at once.
			throw new IllegalStateException(e);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Completes the sign-in page that the latest WeiboAuthorizeDialog loaded, as its WebView would:
	 * the stand-in provider's authorize page answers with a redirect to the app's callback, and
	 * that address goes to the dialog's WebViewClient.
	 */
	public static void completeAuthorizePage() throws Exception {
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.weibo_wv);
		// The dialog's client sees the callback address as if its page had navigated there.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, authorizeRedirect());
	}

	/** Where the stand-in provider's authorize page, loaded by the latest sign-in dialog, redirects. */
	public static String authorizeRedirect() throws Exception {
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.weibo_wv);
		HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// The redirect is not followed, so the callback address is returned and not fetched.
		conn.setInstanceFollowRedirects(false);
		return conn.getHeaderField("Location");
	}

	/** Signs in from the home list's avatar with the Tencent account, and waits for the profile. */
	public static UserProfile signIn(Activity home) throws Exception {
		home.findViewById(R.id.title_bar_left_btn).performClick();
		return signInWithOpenDialog();
	}

	/** Signs in with the Tencent account from the open sign-in dialog, and waits for the profile. */
	public static UserProfile signInWithOpenDialog() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.login_third_tencent_btn).performClick();
		completeAuthorizePage();
		return waitFor(new Callable<UserProfile>() {
			public UserProfile call() {
				// Waits until sign-in has stored a profile.
				return UserSession.getCurrentProfile();
			}
		});
	}

	/** The activity's class and the texts it shows. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName());
		collectTexts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collectTexts(View view, StringBuilder sb) {
		// Hidden views and all their children are skipped.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
