/*
 * Lets the user choose a third-party login and drives Weibo single sign-on. The Sina button binds
 * the Weibo app's remote SSO service; when it connects, the service supplies the package and
 * activity names kept in the static fields. startAuthActivity then launches that activity for a
 * result, but only if its signing certificate matches the expected one; otherwise, or when binding
 * fails, the web login dialog opens instead. handleActivityResult reads the returned intent and
 * either passes the token and uid on or falls back to web login. onLoginComplete refreshes the
 * host's profile and calls the close listener.
 */
package com.tornero.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tornero.base.AppConstants;
import com.tornero.base.AppInfo;
import com.tornero.pai.LookleBaseActivity;
import com.tornero.pai.R;
import com.tornero.pai.activity.FragmentBaseActivity;
import com.remote.sso.RemoteSso;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.b_2;

/**
 * Implementing OnLoginListener lets each WeiboAuthorizeDialog opened here report success back
 * through onLoginComplete.
 */
public class ThirdPartyLoginDialog extends Dialog implements WeiboAuthorizeDialog.OnLoginListener {
    private Activity		activity			= null;
    private Window			window				= null;
    private Button			sinaButton			= null;
    private Button			tencentButton		= null;
    private Button			qqButton			= null;
    private Button			renrenButton		= null;
    private Button			doubanButton		= null;
    private LinearLayout	rootLayout			= null;

    private OnCloseListener	listener			= null;
    private ServiceConnection serviceConnection;
    /**
     * Static, so the names persist across instances; they are set only in onServiceConnected and
     * stay empty until then.
     */
    private static String remotePackage = "";
    private static String remoteClass = "";

    private b_2 weiboAuth = null;

    public static interface OnCloseListener {
        public void onClose();
    }

    public ThirdPartyLoginDialog(Activity activity, OnCloseListener listener) {
        super(activity);

        this.listener = listener;

        // Runs before serviceConnection is created; bindViews needs the activity field that
        // initView assigns.
        initView(activity);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The Weibo client reports which activity handles the SSO authorization
                RemoteSso remoteService = RemoteSso.Stub.asInterface(service);
                try {
                    remotePackage = remoteService.getPackageName();
                    remoteClass = remoteService.getActivityName();
                    // The scope array is empty, so no scope extra is sent; if the SSO activity
                    // can't be started, web login opens instead.
                    if (!startAuthActivity(activity, "YOUR_WEIBO_APP_KEY", new String[] {}, AppConstants.weiboSsoRequestCode))
                        showWebLogin();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // On a remote failure the connection is released and no fallback dialog is
                    // shown.
                    activity.getApplication().unbindService(serviceConnection);
                }
            }
        };
    }

    private void initView(Activity activity) {
        this.activity = activity;
        setContentView(R.layout.login_third_site_dialog);

        this.window = getWindow();

        bindViews();

        setCancelable(true);
        setCanceledOnTouchOutside(true); // Dialog以外的区域自动销毁
        setTitle("第三方账号登录");
    }

    private void bindViews() {
        // Same sizing as the other menu dialogs: 80% of the screen width, e.g. 720 px gives 576
        // px.
        int dialogWidth = (int) (AppInfo.getScreenWidth(activity, 0) * 0.8f);

        rootLayout = (LinearLayout) window.findViewById(R.id.login_third_dialog_root);
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        lp.width = dialogWidth;
        rootLayout.setLayoutParams(lp);

        sinaButton = (Button) window.findViewById(R.id.login_third_sina_btn);
        sinaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is closed first, so it is gone whichever path the SSO attempt takes.
                dismiss();

                startSsoAuth();
            }
        });

        tencentButton = (Button) window.findViewById(R.id.login_third_tencent_btn);
        tencentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // Each provider button passes its own code to WeiboAuthorizeDialog, with this
                // dialog as the login listener.
                new WeiboAuthorizeDialog(activity, 21, ThirdPartyLoginDialog.this).show();
            }
        });

        qqButton = (Button) window.findViewById(R.id.login_third_qq_btn);
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                new WeiboAuthorizeDialog(activity, 24, ThirdPartyLoginDialog.this).show();
            }
        });
        // The QQ, Renren and Douban buttons are hidden, leaving only Sina and Tencent visible;
        // Douban's handler does nothing.
        qqButton.setVisibility(View.GONE);

        renrenButton = (Button) window.findViewById(R.id.login_third_renren_btn);
        renrenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                new WeiboAuthorizeDialog(activity, 25, ThirdPartyLoginDialog.this).show();
            }
        });
        renrenButton.setVisibility(View.GONE);

        doubanButton = (Button) window.findViewById(R.id.login_third_douban_btn);
        doubanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        doubanButton.setVisibility(View.GONE);
    }

    public OnCloseListener getListener() {
        return listener;
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoginComplete() {
        // Only these two host types get their profile refreshed; any other activity only receives
        // onClose.
        if (activity instanceof LookleBaseActivity) {
            ((LookleBaseActivity) activity).refreshUserProfile();
        } else if (activity instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) activity).refreshUserProfile();
        }
        if (this.listener != null)
            this.listener.onClose();
    }

    public void showWebLogin() {
        new WeiboAuthorizeDialog(activity, 22, ThirdPartyLoginDialog.this).show();
    }

    public void handleAuthResult(String token, String tokenSecret) {
        // Called from handleActivityResult, which passes the uid as the second argument.
        new WeiboAuthorizeDialog(activity, 22, ThirdPartyLoginDialog.this).loginWithSina(token, tokenSecret);
    }

    public void startSsoAuth() {
        // Only onError acts, opening web login; notifyBindFailure calls it with null when binding
        // fails, and SSO success arrives through handleActivityResult instead.
        authorize(new WeiboAuthListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(WeiboDialogError e) {
                showWebLogin();
            }

            @Override
            public void onComplete(Bundle values) {
            }

            @Override
            public void onWeiboException(WeiboException e) {
            }
        });
    }

    /**
     * Only runs once the remote SSO service has connected and filled remotePackage and
     * remoteClass; with both still empty the intent names no component, resolution fails and false
     * is returned. The service is unbound either way.
     */
    private boolean startAuthActivity(Activity activity, String appKey, String[] scope, int activityCode) {


            Intent intent = new Intent();
            intent.setClassName(remotePackage, remoteClass);
            intent.putExtra("appKey", appKey);
            intent.putExtra("redirectUri", "http://app.example");
            if (scope.length > 0) {
                intent.putExtra("scope", TextUtils.join(",", scope));
            }

            // The intent is launched only if it resolves to an app carrying the expected
            // signature.
            if (isValidWeiboApp(activity, intent)) {
                boolean hasStarted = true;
                try {
                    activity.startActivityForResult(intent, activityCode);
                } catch (ActivityNotFoundException e) {

                    hasStarted = false;
                }
                // The service is needed only to learn the activity names, so it is unbound once
                // the launch has been attempted.
                activity.getApplication().unbindService(serviceConnection);
                return hasStarted;
            }
            activity.getApplication().unbindService(serviceConnection);


        return false;
    }

    // Accepts only an app signed with the official Weibo certificate
    private boolean isValidWeiboApp(Activity a, Intent intent) {
        // Returns null when nothing matches the named component, for example when the names are
        // still empty or the app is absent.
        ResolveInfo resolveInfo = a.getPackageManager().resolveActivity(intent, 0);

        if (resolveInfo == null) {
            return false;
        }

        String packageName = resolveInfo.activityInfo.packageName;

        try {
            // toCharsString gives the hex form of each certificate; any one signature matching the
            // expected string is enough to accept the app.
            Signature[] signatures = a.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                if (("30820295308201fea00302010202044b4ef1bf300d06092a864886f70d010105050030818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c74643020170d3130303131343130323831355a180f32303630303130323130323831355a30818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c746430819f300d06092a864886f70d010101050003818d00308189028181009d367115bc206c86c237bb56c8e9033111889b5691f051b28d1aa8e42b66b7413657635b44786ea7e85d451a12a82a331fced99c48717922170b7fc9bc1040753c0d38b4cf2b22094b1df7c55705b0989441e75913a1a8bd2bc591aa729a1013c277c01c98cbec7da5ad7778b2fad62b85ac29ca28ced588638c98d6b7df5a130203010001300d06092a864886f70d0101050500038181000ad4b4c4dec800bd8fd2991adfd70676fce8ba9692ae50475f60ec468d1b758a665e961a3aedbece9fd4d7ce9295cd83f5f19dc441a065689d9820faedbb7c4a4c4635f5ba1293f6da4b72ed32fb8795f736a20c95cda776402099054fccefb4a1a558664ab8d637288feceba9508aa907fc1fe2b1ae5a0dec954ed831c0bea4")
                        .equals(signature.toCharsString())) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return false;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The "error" extra is checked first and "error_type" only when it is absent; either one
        // present sends the user to web login.
        String error = data.getStringExtra("error");
        if (error == null)
            error = data.getStringExtra("error_type");

        if (error != null) {
            showWebLogin();
        } else {
            String token = data.getStringExtra("access_token");
            String uid = data.getStringExtra("uid");
            // Both values must be non-null and non-empty, e.g. a token with uid "" still falls
            // back to web login.
            if (token != null && !token.equals("") && uid != null && !uid.equals("")) {
                handleAuthResult(token, uid);
            } else {
                showWebLogin();
            }
        }
    }

    public void authorize(WeiboAuthListener listener) {
        // Only starts the bind; a false result from bindService makes the listener get
        // onError(null), and a successful bind continues asynchronously in onServiceConnected.
        notifyBindFailure(AppConstants.weiboSsoRequestCode, listener);
    }

    private void notifyBindFailure(int activityCode, WeiboAuthListener listener) {
        if (!bindWeiboService(activity)) {
            if (listener != null) {
                listener.onError(null);
            }
        }
    }

    private boolean bindWeiboService(Activity activity) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.sina.weibo.remotessoservice");
        // A service intent must be explicit, so it names the Weibo app's package.
        serviceIntent.setPackage("com.sina.weibo");
        // BIND_AUTO_CREATE starts the service if needed; the call returns false when no matching
        // service can be bound.
        return activity.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

}
