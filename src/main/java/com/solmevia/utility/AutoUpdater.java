/*
 * Checks a remote service for a newer app version, prompts the user, downloads the update package
 * on a background thread and hands it to the system installer. The constructor reads the installed
 * version code, and hasNewVersion or fetchLatestVersion must run next to fill latestVersion, which
 * promptUpdate and the dialogs read. A download dialog sets the dialog, progressBar and
 * progressText fields that updateProgress and the finished download rely on. Progress and errors
 * go back to the caller's Handler as messages. A downloaded package is installed only if its
 * package name matches the running app, and its signatures too when both sides report them.
 */
package com.solmevia.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornero.base.AppConstants;
import com.tornero.base.AppInfo;
import com.tornero.content.LastestVersionContent;
import com.tornero.net.WebApi;
import com.tornero.pai.AppQuitHelper;
import com.tornero.pai.R;
import com.tornero.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AutoUpdater {

    private static final String TAG = "AutoUpdate";

    /** The update package's address, the setting "autoupdater.url", read when it is needed. */
    private static String apkUrl() {
        return System.getProperty("autoupdater.url", "http://downloads.example/update.apk");
    }

    /** 上下文对象 */
    public Activity activity = null;

    /** 显示版本号 */
    public int versionCode = 0;

    /** 显示版本名 */
    public String versionName = "";

    /** 更新进度条Dialog */
    private AlertDialog dialog;

    /** 记录上次下载的地址 */
    private String lastUrl = "";

    /** 记录临时存储路径 */
    private String tempFilePath = "";

    /** 进度条 */
    private ProgressBar progressBar = null;

    /** 进度提示 */
    private TextView progressText = null;

    /** 下载进度消息处理器 */
    private Handler handler = null;

    /** 存放在线最新版本信息 */
    private LastestVersionContent latestVersion = null;

    /** 是否显示下载进度 */
    private Boolean showProgress = true;

    /** 1K 字节读取缓存 */
    int bufferSize = 1024;

    /**
     * 构造函数
     * 
     * @param activity
     *            使用模块的activity，只允许传入对应的Activity，不接受ApplicationContext.
     * @param handler
     *            处理线程消息
     * @param showProgress
     *            是否显示下载进度
     */
    public AutoUpdater(Activity activity, Handler handler, boolean showProgress) {
        this.activity = activity;
        this.handler = handler;
        this.showProgress = showProgress;
        // Reads the installed version here so that versionCode is set before hasNewVersion
        // compares against it.
        loadVersionInfo();
    }

    /**
     * Returns true only when the network is up, the fetch passes AppInfo.checkResult, and the
     * remote version_code parses as an integer greater than versionCode. For example, remote "12"
     * against installed 11 gives true, while a non-numeric code is logged and gives false.
     */
    public boolean hasNewVersion() {
        boolean hasNewversion = false;

        if (AppUtils.isNetworkConnected(activity) && fetchLatestVersion()) {
            try {
                hasNewversion = Integer.parseInt(latestVersion.getVersion_code()) > versionCode;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        return hasNewversion;
    }

    /**
     * Chooses the dialog from the fetched data: a force_update of "1" opens the forced dialog and
     * any other value opens the optional one. Before any fetch, latestVersion is null and nothing
     * is shown.
     */
    public void promptUpdate() {
        if (latestVersion != null)
            if (latestVersion.getForce_update().equals("1"))
                showForceUpdateDialog();
            else
                showOptionalUpdateDialog();

    }

    /**
     * Shows the title as the app name joined with the remote version string; its only button just
     * closes the dialog.
     */
    public void showLatestVersionInfo() {
        if (latestVersion != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(AppInfo.getAppName() + latestVersion.getVersion());
            builder.setMessage("您正在使用最新版的" + AppInfo.getAppName());
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    });
            builder.show();
        }
    }

    /**
     * setCancelable(false) on the shown dialog blocks the back key, so the user can only quit the
     * app or start the forced download, whose own cancel button also quits.
     */
    public void showForceUpdateDialog() {
        if (latestVersion != null) {
            TextView message = new TextView(activity);
            message.setMovementMethod(LinkMovementMethod.getInstance()); // 这句很关键，否则HTML上的超链接地址无法点击
            message.setText(Html.fromHtml(latestVersion.getNotice()));

            new AlertDialog.Builder(activity)
                    .setTitle(AppInfo.getAppName() + latestVersion.getVersion())
                    .setView(message)
                    .setNegativeButton("退出",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    AppUtils.forceDialogShown(dialog);
                                    AppQuitHelper.quitApp(activity);
                                }
                            })
                    .setNeutralButton("立刻升级",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The progress dialog is created before the download starts,
                                    // so the dialog field is already set when the download thread
                                    // checks it on completion.
                                    showForcedDownloadDialog();
                                    startDownload(apkUrl());
                                    AppUtils.forceDialogShown(dialog);
                                }
                            }).show().setCancelable(false);
        }
    }

    /**
     * Expects latestVersion to have been filled by fetchLatestVersion. Unlike the forced dialog
     * this one can be dismissed, and its cancel button only closes it.
     */
    public void showOptionalUpdateDialog() {
        final TextView message = new TextView(activity);
        message.setMovementMethod(LinkMovementMethod.getInstance()); // 这句很关键，否则HTML上的超链接地址无法点击
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AppInfo.getAppName() + latestVersion.getVersion());
        message.setText(Html.fromHtml(latestVersion.getNotice()));
        builder.setView(message);
        builder.setNeutralButton("立刻升级",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showDownloadDialog();
                        startDownload(apkUrl());
                        AppUtils.forceDialogShown(dialog);
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.forceDialogShown(dialog);
            }
        });
        builder.show();
    }

    /**
     * 下载对话框 说明:显示一个进度条，主动点击升级时有个进度对话框，可以取消
     */
    public void showDownloadDialog() {
        // Inflates the progress layout and stores its bar and text views for updateProgress; a
        // later call replaces both views and the dialog field.
        String updatingHint = activity.getResources().getString(
                R.string.updating_hint);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.auto_update_progress_dialog, null);
        progressBar = (ProgressBar) v
                .findViewById(R.id.auto_update_progress_bar);
        progressText = (TextView) v
                .findViewById(R.id.auto_update_progress_text);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(updatingHint)
                .setView(v)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Only the dialog closes; the download thread keeps running. Because
                        // dialog is now null, the finished download skips the install and leaves
                        // the file at tempFilePath for deleteTempFile.
                        AutoUpdater.this.dialog.dismiss();
                        AutoUpdater.this.dialog = null;
                    } // End Dialog.Interface

                } // End setNecagtiveButton
                        ) // End AlertDialog.Builder
                .create();
        // The back key cannot close this dialog, only its button can.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissDialog() {
        // Does nothing when no dialog is set; otherwise it cancels, dismisses and clears the
        // field.
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 下载对话框 说明:显示一个进度条，强制升级时的进度窗口，取消即退出应用
     */
    public void showForcedDownloadDialog() {
        String updatingHint = activity.getResources().getString(
                R.string.updating_hint);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.auto_update_progress_dialog, null);
        progressBar = (ProgressBar) v
                .findViewById(R.id.auto_update_progress_bar);
        progressText = (TextView) v
                .findViewById(R.id.auto_update_progress_text);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(updatingHint)
                .setView(v)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Cancelling a forced update quits the app and leaves the dialog field as
                        // it is.
                        AppQuitHelper.quitApp(activity);
                    } // End Dialog.Interface

                } // End setNecagtiveButton
                        ) // End AlertDialog.Builder
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 更新进度条
     * 
     * @param curVal
     * @param maxVal
     */
    public void updateProgress(int curVal, int maxVal) {
        // Sets the bar to a percentage and, when showProgress is on, the text to both values with
        // a KB suffix; for example, 512 of 2048 gives 25 and "512KB/2048KB". A maxVal of 0 leaves
        // both unchanged. That is the total posted for a download of unknown length, because
        // -1/1024 truncates to 0. A download dialog must be shown first so that progressBar is
        // set.
        if (maxVal != 0) {
            progressBar.setProgress(curVal * 100 / maxVal);
            if (showProgress) {
                progressText.setText(curVal + "KB/" + maxVal + "KB");
            }
        }
    }

    /**
     * 读取版本信息
     */
    public void loadVersionInfo() {
        // If the package lookup fails, versionCode stays 0, so any positive remote code counts as
        // newer.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载开始
     */
    public void startDownload(final String url) {

        try {
            if (url.equals(lastUrl)) { // 同一下载地址
                downloadApk(url);
            }
            lastUrl = url;

            // 下载管理器
            Runnable downRunnable = new Runnable() {

                @Override
                public void run() {

                    try {
                        // 下载
                        downloadApk(url);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            };
            // The download runs on a new thread, and any exception it throws is logged there
            // without reaching the caller.
            new Thread(downRunnable).start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 下载功能，建立http链接下载文件并存放到指定目录
     * 
     * @throws Exception
     */
    private void downloadApk(String url) throws Exception {

        Log.i(TAG, "getDataSource()");
        // A non-network URL is only logged: nothing is downloaded and no Handler message is sent.
        if (!URLUtil.isNetworkUrl(url)) {
            Log.i(TAG, "getDataSource() It's a wrong URL!");
        } else {

            HttpClient httpclient = new DefaultHttpClient(); // Create HTTP
                                                             // Client
            HttpGet httpget = new HttpGet(url); // Set the action you want to do
            try {
                HttpResponse response = httpclient.execute(httpget); // Executeit
                HttpEntity entity = response.getEntity();
                // 总大小
                long total = entity.getContentLength();
                InputStream is = entity.getContent();
                if (is != null) {
                    // Every download writes to the same Tmp.apk under AppConstants.xmlDir. Any
                    // earlier copy is deleted first, and the absolute path is kept in tempFilePath
                    // for deleteTempFile.
                    String filePath = AppConstants.xmlDir + "Tmp.apk";
                    File tmpFile = new File(filePath);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    tempFilePath = tmpFile.getAbsolutePath();
                    FileOutputStream fos = new FileOutputStream(tmpFile);
                    byte[] b = new byte[bufferSize];
                    int j = 0;// 读取到的大小
                    long downLoadFileSize = 0;// 已经下载的大小
                    // Each read of up to bufferSize bytes posts a what-2 message. Its arg1 is the
                    // bytes received so far and its arg2 is the content length, both divided by
                    // 1024 and truncated; for example, 1536 of 10240 bytes gives 1 and 10.
                    while ((j = is.read(b, 0, b.length)) != -1) {
                        fos.write(b, 0, j);
                        downLoadFileSize += j;
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.arg1 = (int) (downLoadFileSize / 1024);
                        message.arg2 = (int) (total / 1024);
                        handler.sendMessage(message);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    Log.i(TAG, "getDataSource() Download  ok...");
                    // The field is read once into a local, since the dialog's cancel button can
                    // clear it from the UI thread. The package check and install happen only while
                    // a progress dialog is still set.
                    AlertDialog shown = dialog;
                    if (shown != null) {
                        shown.cancel();
                        shown.dismiss();
                        dialog = null;
                        // A package that fails isUpdateOfThisApp is deleted and reported with a
                        // what-3 message, the same code used for the protocol and I/O errors
                        // below.
                        if (isUpdateOfThisApp(tmpFile)) {
                            installApk(tmpFile);
                        } else {
                            Log.i(TAG, "getDataSource() Package does not match the installed app.");
                            tmpFile.delete();
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                    }

                }
            } catch (ClientProtocolException e) {
                // Protocol and I/O errors both post what 3 to the handler; other exceptions
                // propagate to the catch inside startDownload's thread.
                Message message = handler.obtainMessage();
                message.what = 3;
                handler.sendMessage(message);
                e.printStackTrace();
            } catch (IOException e) {
                Message message = handler.obtainMessage();
                message.what = 3;
                handler.sendMessage(message);
                e.printStackTrace();
            }

        }

    }

    /**
     * 检查下载的APK是否为本应用且签名一致
     * 
     * @param file
     * @return
     */
    private boolean isUpdateOfThisApp(File file) {
        // Compares the archive's package name with the running app's first. Signatures decide only
        // when both the archive and the installed package report them; otherwise a name match
        // returns true. Arrays.equals requires the same signatures in the same order.
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null
                || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive.signatures != null && installed.signatures != null) {
                return Arrays.equals(archive.signatures, installed.signatures);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 下载完毕，弹出安装APK对话框
     * 
     * @param file
     */
    private void installApk(File file) {
        // 权限问题
        String cmd = "chmod +x " + file.getPath();
        try {
            // The chmod process is not waited for, and an IOException from it is only logged; the
            // installer starts either way.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent it = new Intent();
        // NEW_TASK starts the installer as its own task. ACTION_VIEW with the package-archive type
        // from getMimeType lets the system installer open the file.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setAction(android.content.Intent.ACTION_VIEW);
        String type = getMimeType(file);
        it.setDataAndType(Uri.fromFile(file), type);

        activity.startActivity(it);
        // With showProgress on, the app quits right after handing the file to the installer.
        if (showProgress) {
            AppQuitHelper.quitApp(activity);
        }
    }

    /**
     * 删除临时文件
     */
    public void deleteTempFile() {
        Log.i(TAG, "The TempFile(" + tempFilePath + ") was deleted.");
        // Deletes the file that the last download recorded in tempFilePath, if it still exists.
        File file = new File(tempFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 获取当前文件类型
     * 
     * @param f
     * @return
     */
    private String getMimeType(File f) {
        String type = "";
        // Takes the text after the last dot and lower-cases it, so "Tmp.apk" gives "apk". A name
        // without a dot yields the whole name, since lastIndexOf returns -1.
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
                .toLowerCase();

        /* 依扩展名的类型决定MimeType */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            /* android.permission.INSTALL_PACKAGES */
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }

        if (!end.equals("apk")) {
            type += "/*";
        }

        return type;
    }

    public boolean fetchLatestVersion() {
        // latestVersion is replaced even when the check fails, so promptUpdate afterwards sees
        // whatever WebApi returned.
        latestVersion = WebApi.fetchLatestVersion(versionCode);
        return AppInfo.checkResult(latestVersion, activity, false);
    }

    public static void openDownloadPage(Activity activity) {
        // Does nothing for a null activity; otherwise it opens the update address with
        // AppConstants.downloadPageRequestCode as the request code.
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(AutoUpdater.apkUrl());
            intent.setData(content_url);
            // The stock browser is named by explicit component first, and the catch clears that
            // component.
            intent.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
            try {
                activity.startActivityForResult(intent, AppConstants.downloadPageRequestCode);
            } catch (ActivityNotFoundException e) {
                // no stock browser: any browser opens the page
                intent.setComponent(null);
                activity.startActivityForResult(intent, AppConstants.downloadPageRequestCode);
            }
        }
    }
}
