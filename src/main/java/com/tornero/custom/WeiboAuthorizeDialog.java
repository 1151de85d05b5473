/*
 * Runs an in-app OAuth sign-in for one of four providers inside a full-screen dialog, then turns
 * the provider's callback into a server call. The constructor's authType picks the authorize URL
 * and the callback prefixes. A WebViewClient passes each navigated URL to handleUrl, which spots
 * the callback, pulls out the token or code, and starts one of three AsyncTasks. Each task calls
 * WebApi off the UI thread, then on the UI thread updates UserSession, notifies the
 * OnLoginListener on success and dismisses the dialog. Codes 1–4 send the signed-in profile's id
 * and token through updateOpenToken, while 21, 22, 24 and 25 call fetchUserByThirdAccount and
 * replace the session profile.
 */
package com.tornero.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornero.base.AppInfo;
import com.tornero.base.UserSession;
import com.tornero.content.RenRenAccessTokenContent;
import com.tornero.content.ThirdAccountBindContent;
import com.tornero.content.UserLoginContent;
import com.tornero.content.UserProfile;
import com.tornero.net.WebApi;
import com.tornero.oauth.QqOAuthConfig;
import com.tornero.oauth.RenrenOAuthConfig;
import com.tornero.oauth.TencentWeiboOAuthConfig;
import com.tornero.oauth.WeiboOAuthConfig;
import com.tornero.pai.R;
import com.tornero.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loading starts inside the constructor, so the authorize page can begin loading before the caller
 * shows the dialog.
 */
public class WeiboAuthorizeDialog extends Dialog {

    /**
     * Context for the progress dialogs, screen sizing, cookie syncing and persisting the profile;
     * init assigns it before anything reads it.
     */
    private Activity activity = null;

    private Window window = null;

    /**
     * Bound in bindViews; dismiss clears its cache, so dismiss relies on init having completed.
     */
    WebView webView = null;

    /**
     * One-shot guard: the same callback URL can reach handleUrl from both onPageStarted and
     * shouldOverrideUrlLoading, and this stops the second pass from starting another login task.
     */
    private boolean handled = false;

    /**
     * A URL starting with this prefix is the successful callback, and the text after it is treated
     * as the callback parameters.
     */
    String successUrlPrefix = "";
    String errorUrlPrefix = ""; // 做错处理

    /**
     * Spinner shown while pages load; once a callback has matched, it stays visible until the
     * login task dismisses the dialog.
     */
    private LinearLayout loadingView = null;

    /**
     * Session profile captured in init; its id and token are what codes 1–4 send with the new
     * third-party credentials.
     */
    UserProfile userProfile = null;

    private OnLoginListener listener = null;

    /**
     * Provider and mode selector: Tencent Weibo (1, 21), Weibo (2, 22), QQ (3, 24), Renren (4,
     * 25); the low code updates the current user, the high code looks a user up by the third-party
     * account.
     */
    int authType;


    public WeiboAuthorizeDialog(Activity activity, int authType, OnLoginListener listener) {
        super(activity, R.style.dialog);


        this.listener = listener;
        this.authType = authType;

        init(activity);

    }

    /**
     * The order matters: the content view must be set before getWindow lookups, and bindViews must
     * bind webView before the client, bridge and first load are attached to it.
     */
    private void init(Activity activity) {
        this.activity = activity;
        setContentView(R.layout.weibo_authorize_web_view);
        window = getWindow();

        updateWindowSize();
        bindViews();

        setCancelable(true);
        setCanceledOnTouchOutside(false);


        userProfile = UserSession.getCurrentProfile();


        String authorizeUrl = "";

        // Codes that share a provider get identical URLs and prefixes here; they differ only in
        // which WebApi call the login task makes and how the result is stored.
        if (authType == 1) {
            successUrlPrefix = "http://app.example/#access_token=";
            errorUrlPrefix = "http://app.example/#error=";
            authorizeUrl = TencentWeiboOAuthConfig.getAuthorizeUrl();
        } else if (authType == 2) {
            successUrlPrefix = "http://app.example/#access_token=";
            errorUrlPrefix = "http://app.example/#error=";
            authorizeUrl = WeiboOAuthConfig.getAuthorizeUrl();
        } else if (authType == 3) {
            successUrlPrefix = "http://www.callback.example/?#access_token=";
            errorUrlPrefix = "http://www.callback.example/?#error=";
            authorizeUrl = QqOAuthConfig.getAuthorizeUrl();
        } else if (authType == 4) {
            successUrlPrefix = "";
            errorUrlPrefix = "";
            authorizeUrl = RenrenOAuthConfig.getAuthorizeUrl();
        } else if (authType == 21) {
            successUrlPrefix = "http://app.example/#access_token=";
            errorUrlPrefix = "http://app.example/#error=";
            authorizeUrl = TencentWeiboOAuthConfig.getAuthorizeUrl();
        } else if (authType == 22) {
            successUrlPrefix = "http://app.example/#access_token=";
            errorUrlPrefix = "http://app.example/#error=";
            authorizeUrl = WeiboOAuthConfig.getAuthorizeUrl();
        } else if (authType == 25) {
            successUrlPrefix = "";
            errorUrlPrefix = "";
            authorizeUrl = RenrenOAuthConfig.getAuthorizeUrl();
        } else if (authType == 24) {
            successUrlPrefix = "http://www.callback.example/?#access_token=";
            errorUrlPrefix = "http://www.callback.example/?#error=";
            authorizeUrl = QqOAuthConfig.getAuthorizeUrl();
        }
        // The bridge below is open to every page in the view, so only the provider's own host loads here
        final String authorizeHost = Uri.parse(authorizeUrl).getHost();

        WebViewClient wc = new WebViewClient() {

            // Latches to true on the first recognised callback and is never reset, so the loading
            // view is not hidden again during the server round trip.
            private boolean urlMatched = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (urlMatched) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error, so a page with a bad
                // certificate never renders.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true always stops the WebView from navigating by itself; other URLs
                // are loaded by hand only if their host equals the authorize host, and callback
                // URLs are consumed without loading. For example, a link to another host is
                // dropped with no page change.
                if (!handleUrl(url)) {
                    if (TextUtils.equals(authorizeHost, Uri.parse(url).getHost()))
                        view.loadUrl(url);
                } else {
                    urlMatched = true;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The first loadUrl from init and redirects that skip shouldOverrideUrlLoading
                // show up here, so the callback is checked here as well.
                if (!urlMatched && handleUrl(url))
                    urlMatched = true;

                loadingView.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);

            }

        };

        // The bridge is registered before loadUrl so the first page can already call it as
        // Methods.
        webView.getSettings().setSaveFormData(true);
        webView.setWebViewClient(wc);
        webView.requestFocus();
        webView.addJavascriptInterface(new JsBridge(this.activity, authType), "Methods");
        webView.loadUrl(authorizeUrl);
    }

    /**
     * Sizes the root layout to the screen, then wipes WebView state and cookies so no earlier
     * provider session carries into this sign-in.
     */
    private void bindViews() {

        RelativeLayout appRoot = (RelativeLayout) window.findViewById(R.id.weibo_authorize_web_root);

        ViewGroup.LayoutParams wlp = appRoot.getLayoutParams();
        wlp.height = AppInfo.getScreenHeight(activity, 0);
        wlp.width = AppInfo.getScreenWidth(activity, 0);

        appRoot.setLayoutParams(wlp);

        webView = (WebView) window.findViewById(R.id.weibo_wv);
        loadingView = (LinearLayout) window.findViewById(R.id.wait_loading);

        AppInfo.clearWebView(webView);

        clearCookies(this.activity);
    }


    /**
     * Centres the window and gives it the screen's width and height; it is public, so a caller can
     * run it again later.
     */
    public void updateWindowSize() {
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = AppInfo.getScreenWidth(activity, 0);
        wl.height = AppInfo.getScreenHeight(activity, 0);
        this.window.setAttributes(wl);
    }


    public OnLoginListener getListener() {
        return listener;
    }

    public void setListener(OnLoginListener listener) {
        this.listener = listener;
    }

    // Returns true when the url is the OAuth callback (success or error) and has been handled here
    private boolean handleUrl(String url) {

        if (!isConnected())
            return false;
        Log.i("AlarmService", "url= " + url);
        // Success callback: the parameters are parsed only on the first match, but the URL is
        // still reported as handled on every match.
        if (url.startsWith(successUrlPrefix)) {
            if (!handled) {
                handled = true;
                // QQ keeps only the first &-separated part. For example, prefix +
                // "abc&expires_in=7776000" gives "abc&expires_in=7776000", and the split leaves
                // "abc".
                String callbackParams = url.substring(successUrlPrefix.length());
                if (authType == 3 || authType == 24) {
                    String[] result = callbackParams.split("&");
                    if (result != null) {
                        callbackParams = result[0];
                    }
                } else {
                    // Other providers remove each literal "&state=" and store the rest in
                    // authCodeCache under "code", replacing any earlier entry; for Renren the same
                    // string then goes to RenrenLoginTask as the code.
                    callbackParams = callbackParams.replace("&state=", "");
                    AppUtils.authCodeCache.clear();
                    AppUtils.authCodeCache.put("code", callbackParams);
                }

                if (authType == 25 || authType == 4) {
                    new RenrenLoginTask().execute(callbackParams);
                } else if (authType == 24 || authType == 3) {
                    new QqLoginTask().execute(callbackParams);
                } else if (authType == 22 || authType == 2) {
                    // saveTokens decides whether the parameters can be used; on false the user
                    // gets a toast and the dialog closes without any server call.
                    if (WeiboOAuthConfig.saveTokens(callbackParams)) {
                        new ThirdPartyLoginTask().execute("SINA");
                    } else {
                        AppUtils.showToast("", 10);
                        dismiss();
                    }
                } else if (authType == 21 || authType == 1) {
                    if (TencentWeiboOAuthConfig.saveTokens(callbackParams)) {
                        new ThirdPartyLoginTask().execute("TENCENT");
                    } else {
                        AppUtils.showToast("", 10);
                        dismiss();
                    }
                }

            }
            // Returning true for a repeated callback also keeps it from being loaded, since
            // shouldOverrideUrlLoading only loads URLs that handleUrl rejects.
            return true;
        } else if (url.startsWith(errorUrlPrefix)) {

            // Error callback: toast and close, with no task started and the listener not notified.
            AppUtils.showToast("", 10);


            dismiss();
            return true;
        }
        return false;
    }

    private boolean isConnected() {
        return true;
    }

    public boolean onOAuthResult(String oauthToken, String oauthSecret, String code) {
        return false;
    }


    /**
     * Fills sinaTokenCache with the two keys that ThirdPartyLoginTask reads for "SINA", then
     * starts that task; authType decides whether it updates the current user (2) or fetches one
     * (22).
     */
    public void loginWithSina(String oauthTokenSecret, String oauthToken) {
        AppUtils.sinaTokenCache.clear();
        AppUtils.sinaTokenCache.put("oauth_token_secret", oauthTokenSecret);
        AppUtils.sinaTokenCache.put("oauth_token", oauthToken);
        new ThirdPartyLoginTask().execute("SINA");
    }

    /**
     * createInstance prepares the cookie sync manager before CookieManager is used;
     * removeAllCookie clears cookies for every WebView in the app, not only this dialog's.
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

    }

    @Override
    public void dismiss() {// 重写了dialog的dismiss方法，只需要将里面的内容完善就好
        super.dismiss();
        // The cache and cookies are cleared after the dialog closes, so the next dialog starts
        // with no signed-in provider page.
        webView.clearCache(true);// WebView自带的缓存清理方法
        CookieSyncManager.createInstance(this.activity);// 这里再把Cookies清理掉
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Merges only the provider's nickname and uid into the session profile and persists it,
     * keeping the rest of the signed-in user's data; codes outside 1–4 change nothing.
     */
    private void saveProfile(UserProfile curUserProfile, int authType) {
        if (authType == 2) {
            UserSession.getCurrentProfile().setSina_nickname(curUserProfile.getSina_nickname());
            UserSession.getCurrentProfile().setSina_uid(curUserProfile.getSina_uid());
            UserSession.saveCurrentProfile(this.activity);

        } else if (authType == 1) {
            UserSession.getCurrentProfile().setTencent_nickname(curUserProfile.getTencent_nickname());
            UserSession.getCurrentProfile().setTencent_uid(curUserProfile.getTencent_uid());
            UserSession.saveCurrentProfile(this.activity);
        } else if (authType == 4) {
            UserSession.getCurrentProfile().setRenren_nickname(curUserProfile.getRenren_nickname());
            UserSession.getCurrentProfile().setRenren_uid(curUserProfile.getRenren_uid());
            UserSession.saveCurrentProfile(this.activity);
        } else if (authType == 3) {
            UserSession.getCurrentProfile().setQq_nickname(curUserProfile.getQq_nickname());
            UserSession.getCurrentProfile().setQq_uid(curUserProfile.getQq_uid());
            UserSession.saveCurrentProfile(this.activity);

        }
    }

    /**
     * Handles Weibo and Tencent Weibo: params[0] names the provider, and the credentials come from
     * AppUtils.sinaTokenCache or tencentTokenCache rather than from the task arguments.
     */
    private class ThirdPartyLoginTask extends AsyncTask<String, Void, Void> {
        UserLoginContent result = null;
        ProgressDialog progressDialog = null;

        @Override
        protected Void doInBackground(String... params) {

            Log.i("WeiboAuthorizeWebViewActivity", params[0]);
            // The tag and authType together pick the call, e.g. "TENCENT" with 21 calls
            // fetchUserByThirdAccount("tencent_weibo", ...), while 1 sends userProfile's id and
            // token through updateOpenToken.
            if (params[0].equals("SINA")) {
                if (WeiboAuthorizeDialog.this.authType == 2) {
                    result = WebApi.updateOpenToken(WeiboAuthorizeDialog.this.userProfile.getId(), WeiboAuthorizeDialog.this.userProfile.getToken(), "sina_weibo", AppUtils.sinaTokenCache.get("oauth_token"), AppUtils.sinaTokenCache.get("oauth_token_secret"));
                } else if (WeiboAuthorizeDialog.this.authType == 22) {
                    result = WebApi.fetchUserByThirdAccount("sina_weibo", AppUtils.sinaTokenCache.get("oauth_token"), AppUtils.sinaTokenCache.get("oauth_token_secret"));
                }
            } else if (params[0].equals("TENCENT")) {
                if (WeiboAuthorizeDialog.this.authType == 1) {
                    result = WebApi.updateOpenToken(WeiboAuthorizeDialog.this.userProfile.getId(), WeiboAuthorizeDialog.this.userProfile.getToken(), "tencent_weibo", AppUtils.tencentTokenCache.get("oauth_token"), AppUtils.tencentTokenCache.get("oauth_token_secret"));
                } else if (WeiboAuthorizeDialog.this.authType == 21) {
                    result = WebApi.fetchUserByThirdAccount("tencent_weibo", AppUtils.tencentTokenCache.get("oauth_token"), AppUtils.tencentTokenCache.get("oauth_token_secret"));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This is done on UI thread. So simply try to cancel this progress
            // dialog.
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            // checkResult decides success from the server response; the dialog closes below in
            // either case, and the listener hears only about success.
            if (AppInfo.checkResult(this.result, WeiboAuthorizeDialog.this.activity, true)) {
                // Codes 21 and 22 replace the whole session profile with the server's user, while
                // 1 and 2 merge only the provider fields through saveProfile.
                if (WeiboAuthorizeDialog.this.authType != 1 && WeiboAuthorizeDialog.this.authType != 2) {
                    UserSession.setCurrentProfile(this.result.getData());
                } else {
                    saveProfile(this.result.getData(), WeiboAuthorizeDialog.this.authType);
                }
                if (WeiboAuthorizeDialog.this.listener != null)
                    WeiboAuthorizeDialog.this.listener.onLoginComplete();
            } else {
                AppUtils.showToast("", 10);
            }

            WeiboAuthorizeDialog.this.dismiss();
            super.onPostExecute(result);
        }

        /**
         * Runs on the UI thread before the request; setCancelable(false) keeps the user from
         * backing out while the request is running.
         */
        @Override
        protected void onPreExecute() {
            // We have to show progress dialog here as this is the UI thread.
            progressDialog = new ProgressDialog(WeiboAuthorizeDialog.this.activity);
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();
        }


    }

    /**
     * Handles QQ: skips the network when the token is null or empty, otherwise fetches the openId
     * with the token and sends openId and token as the credential pair.
     */
    public class QqLoginTask extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog = null;
        UserLoginContent loginContent = null;
        ThirdAccountBindContent bindContent = null;

        @Override
        protected Void doInBackground(String... params) {

            String token = params[0];
            if (token != null && !token.equals("")) {
                String openId = WebApi.fetchOpenId(token);
                if (WeiboAuthorizeDialog.this.authType == 3) {
                    loginContent = WebApi.updateOpenToken(WeiboAuthorizeDialog.this.userProfile.getId(), WeiboAuthorizeDialog.this.userProfile.getToken(), "qq", openId, token);
                } else if (WeiboAuthorizeDialog.this.authType == 24) {
                    loginContent = WebApi.fetchUserByThirdAccount("qq", openId, token);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This is done on UI thread. So simply try to cancel this progress
            // dialog.

            if (WeiboAuthorizeDialog.this.activity != null) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }

            // On success, code 3 merges the QQ nickname and uid into the current profile and 24
            // replaces the session profile; in both cases the dialog then closes.
            if (AppInfo.checkResult(this.loginContent, WeiboAuthorizeDialog.this.activity, true)) {
                if (WeiboAuthorizeDialog.this.authType == 3) {
                    saveProfile(loginContent.getData(), WeiboAuthorizeDialog.this.authType);
                } else {
                    UserSession.setCurrentProfile(loginContent.getData());
                }
                if (WeiboAuthorizeDialog.this.listener != null)
                    WeiboAuthorizeDialog.this.listener.onLoginComplete();
            } else {
                AppUtils.showToast("", 10);
            }

            WeiboAuthorizeDialog.this.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // We have to show progress dialog here as this is the UI thread.
            progressDialog = new ProgressDialog(WeiboAuthorizeDialog.this.activity);
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();
        }

    }

    /**
     * Handles Renren: the callback string is exchanged for tokens first, and the login call
     * happens only when an access token comes back non-empty.
     */
    public class RenrenLoginTask extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog = null;
        RenRenAccessTokenContent tokenContent = null;
        UserLoginContent loginContent = null;
        ThirdAccountBindContent bindContent = null;

        @Override
        protected Void doInBackground(String... params) {

            // The refresh token is passed where the other tasks pass their first credential, and
            // the access token as the second.
            tokenContent = WebApi.fetchRenrenToken(params[0]);
            if (tokenContent != null && !tokenContent.getAccess_token().equals("")) {

                if (WeiboAuthorizeDialog.this.authType == 4)
                    loginContent = WebApi.updateOpenToken(WeiboAuthorizeDialog.this.userProfile.getId(), WeiboAuthorizeDialog.this.userProfile.getToken(), "renren", tokenContent.getRefresh_token(), tokenContent.getAccess_token());
                else if (WeiboAuthorizeDialog.this.authType != 4 && WeiboAuthorizeDialog.this.authType == 25)
                    loginContent = WebApi.fetchUserByThirdAccount("renren", tokenContent.getRefresh_token(), tokenContent.getAccess_token());

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This is done on UI thread. So simply try to cancel this progress
            // dialog.
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            if (AppInfo.checkResult(this.loginContent, WeiboAuthorizeDialog.this.activity, true)) {
                // Code 25 replaces the session profile, while code 4 merges only the Renren
                // nickname and uid through saveProfile.
                if (WeiboAuthorizeDialog.this.authType != 4) {
                    UserSession.setCurrentProfile(loginContent.getData());
                } else {
                    saveProfile(loginContent.getData(), WeiboAuthorizeDialog.this.authType);
                }
                if (WeiboAuthorizeDialog.this.listener != null)
                    WeiboAuthorizeDialog.this.listener.onLoginComplete();
            } else {
                AppUtils.showToast("", 10);
            }

            WeiboAuthorizeDialog.this.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // We have to show progress dialog here as this is the UI thread.
            progressDialog = new ProgressDialog(WeiboAuthorizeDialog.this.activity);
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();
        }

    }

    /**
     * Exposed to page scripts as Methods; it keeps its own copy of authType, which is fixed when
     * init runs.
     */
    class JsBridge {
        private Context context = null;
        private int authType;

        public JsBridge(Context context, int authType) {
            this.context = context;
            this.authType = authType;
        }

        /**
         * Only a non-empty verifier starts a login, using the same provider tag that handleUrl
         * would use for this authType.
         */
        public void onVerifierReceived(String message) {
            String verifier = extractVerifier(message);
            if (verifier != null && !verifier.equals("")) {
                System.out.println("verifier:" + verifier);
                if (authType == 1 || authType == 21) {
                    new ThirdPartyLoginTask().execute("TENCENT", verifier);
                } else if (authType == 2 || authType == 22) {
                    new ThirdPartyLoginTask().execute("SINA", verifier);
                }
            }
        }

        /**
         * Finds the first regex match and drops a fixed number of leading characters, five for
         * Weibo codes and four for Tencent codes. For example, a nine-character match under code 2
         * yields its last four characters; no match returns "", which onVerifierReceived ignores.
         */
        public String extractVerifier(String message) {
            int offset = -1;
            String regex = null;
            if (authType == 2 || authType == 22) {
                regex = "";
                offset = 5;
            } else if (authType == 1 || authType == 21) {
                regex = "";
                offset = 4;
            }
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(message);
            if (m.find()) {
                return m.group(0).substring(offset);
            } else {
                return "";
            }
        }
    }

    public interface OnLoginListener {
        public void onLoginComplete();
    }

}
