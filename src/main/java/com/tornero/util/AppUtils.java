/*
 * Gathers process-wide helpers and shared state: static flags and caches that activities read and
 * write directly, holders for the login user and token, date arithmetic on "yyyy-MM-dd" and
 * "HH:mm" strings, unit conversion, and toast and keyboard helpers. A small audio cache builds its
 * path with buildAudioCacheFileName from a URL's last path segment. getOrDownloadFile checks that
 * file and falls back to downloadFile, which streams the URL to the same path. handleBack and
 * finishIfDialogPending act on activityDepth, exitOnBack and dialogShowing, so callers must keep
 * those current. Login history is kept in the "historyUser" preferences.
 */
package com.tornero.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tornero.base.AppConstants;
import com.tornero.data.DataHelper;
import com.tornero.pai.IKanApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtils {

    /**
     * Shared static instance; it is not assigned anywhere in this class.
     */
    public static DataHelper dataHelper;

    public final static String AVATAR_FILE = "avatar.jpg";
    private static final String PATH_SEPARATOR = "/";

    public static boolean inBackStack = false;
    /** False until InitActivity sets it, and again after a quit; AlarmInitActivity reads it. */
    public static boolean appRunning = false;
    /** AlarmService polls at its normal rate while this is true. */
    public static boolean normalPolling = true;

    /**
     * Count of open screens that handleBack decrements; code elsewhere has to raise it as screens
     * open, or handleBack never reaches its exit case.
     */
    public static int activityDepth = 0;
    /*
     * 是否直接退出程序
     */
    public static boolean exitOnBack = false;
    /**
     * Set elsewhere; finishIfDialogPending finishes the activity and clears it.
     */
    public static boolean dialogShowing = false;
    public static boolean prefetchEnabled = false;
    public static boolean isFirstLaunch = true;
    /**
     * Process-wide maps shared by every caller; resetUserState and clearDataCache empty only
     * dataCache.
     */
    public static Map<String, String> nameCache = new HashMap<String, String>();
    public static Map<String, String> sinaTokenCache = new HashMap<String, String>();
    public static Map<String, String> authCodeCache = new HashMap<String, String>();
    public static Map<String, String> tencentTokenCache = new HashMap<String, String>();
    public static Map<String, String> pathCache = new HashMap<String, String>();
    /**
     * Starts as "" so getCurrentUser returns "" before any login; setCurrentUser may still store
     * null, which the getter maps back to "".
     */
    private static String currentUser = "";
    private static String currentToken = "";
    public static Map<String, String> dataCache = new HashMap<String, String>();

    // 星期显示
    public static String[] WEEKDAY_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * 设置当前登录用户
     */
    public static void setCurrentUser(String user) {
        currentUser = user;
    }

    /**
     * 得到当前登录用户
     */
    public static String getCurrentUser() {
        if (null == currentUser) {
            return "";
        } else {
            return currentUser;
        }
    }

    /**
     * 保存当前的token
     */
    public static void setCurrentToken(String token) {
        currentToken = token;
    }

    /**
     * Both null and "" count as no token.
     */
    public static boolean hasCurrentToken() {
        return null != currentToken && !currentToken.equals("");
    }

    /**
     * 从路径中获取文件名
     */
    public static String getLastPathSegmentOrNull(String path) {
        // String.split drops trailing empty pieces, so "a/b/" gives "b", while "/" splits to an
        // empty array and the method returns null.
        String[] array = path.split(PATH_SEPARATOR);
        if ((array != null) && (array.length > 0)) {
            return array[array.length - 1];
        } else {
            return null;
        }
    }

    /*****
     * 去掉字符串中:和/
     */
    public static String stripUrlSymbols(String s) {
        return s.replaceAll("[://]", "");
    }

    /**
     * 从路径中获取文件名
     */
    public static String getLastPathSegment(String path) {
        // Unlike getLastPathSegmentOrNull, a path made only of '/' gives an empty array and this
        // line throws ArrayIndexOutOfBoundsException.
        String[] array = path.split(PATH_SEPARATOR);
        return array[array.length - 1];
    }

    /**
     * Same replacement as stripUrlSymbols.
     */
    public static String stripUrlSymbolsAlt(String s) {
        return s.replaceAll("[://]", "");
    }

    /**
     * 获得列表页微缩图的Url
     */
    public static String toListThumbnailUrl(String url) {
        String listThumb;
        int beginID = url.lastIndexOf('-');
        if (beginID == -1) {
            listThumb = null;
        } else {
            listThumb = url.substring(0, beginID);
            listThumb = listThumb + "-list.jpg";
        }
        return listThumb;
    }

    /**
     * 销毁参数中的数据
     */
    public static void wipeBytes(byte[] input) {
        // Zeroes the caller's array in place; null is ignored.
        if (input != null) {
            int length = input.length;
            for (int i = 0; i < length; i++) {
                input[i] = 0;
            }
        }
    }

    /**
     * 根据手机分辨率从DP单位转换成PX
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to nearest, e.g. 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 根据手机分辨率从PX单位转换成DP
     */
    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * 计算出从当前到指定日期时间的分钟数
     */
    public static int minutesUntil(String date, String time) {
        // Returns 0 when parsing fails, so 0 can mean either "now" or a bad input.
        int result = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date target;
        try {
            target = format.parse(date + " " + time);
            // 获取当前的日期、时间
            Date now = new Date(System.currentTimeMillis());
            // Milliseconds become whole seconds, then whole minutes, both truncated toward zero,
            // e.g. 90 min 30 s ahead gives 5430 s and then 90; past times give negative values.
            long seconds = (long) ((target.getTime() - now.getTime()) * 0.001);
            // 两个日期之间的分钟数
            result = (int) (seconds / 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 得到从今天到指定日期相差的天数
     */
    public static int daysUntil(String date) {
        // As in minutesUntil, 0 is also the result when the date cannot be parsed.
        int result = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date target;
        try {
            target = format.parse(date);
            // 获取当前的日期、时间
            Date now = new Date(System.currentTimeMillis());

            // Moves the reference back to the start of today so the count does not depend on the
            // current time of day; milliseconds are left as they are.
            now.setHours(0);
            now.setMinutes(0);
            now.setSeconds(0);

            long seconds = (long) ((target.getTime() - now.getTime()) * 0.001);
            // 两个日期之间的天数
            result = (int) (seconds / (24 * 3600 - 1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 得到星期
     */
    public static String weekdayLabel(String date) {
        String result = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date target;
        try {
            target = format.parse(date);
            // Date.getDay returns 0 for Sunday, matching the order of WEEKDAY_NAMES; the label is
            // wrapped in full-width parentheses, and "" is returned on a parse failure.
            result = "（星期" + WEEKDAY_NAMES[target.getDay()] + "）";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 计算出从当前距离指定日期时间的时间差
     */
    public static String relativeTimeLabel(String date, String time) {
        // Picks one unit: more than 1 whole day gives days, else more than 1 hour gives hours to
        // one decimal, else positive minutes; past times, under a minute, or a parse failure give
        // "".
        String relativeTime = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date target;
        try {
            target = format.parse(date + " " + time);
            // 获取当前的日期、时间
            Date now = new Date(System.currentTimeMillis());
            long seconds = (long) ((target.getTime() - now.getTime()) * 0.001);
            // 两个日期之间的分钟数
            int minutes = (int) (seconds / 60);
            float hrs = minutes / 60f;

            // days is truncated, so 30 hours ahead gives days 1 and the label "30.0小时", while 50
            // hours gives "2天".
            int days = (int) (hrs / 24);
            if (days > 1) {
                relativeTime = days + "天";
            } else if (hrs > 1) {
                // 四舍五入浮点数,保留一位小数
                DecimalFormat df = new DecimalFormat("0.0");
                relativeTime = df.format(hrs) + "小时";
            } else if (minutes > 0) {
                relativeTime = minutes + "分";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return relativeTime;
    }

    /**
     * 判断某个service是否在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        // Matches on the full class name of each running service, so className must be fully
        // qualified.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() <= 0) {
            return isRunning;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /***
     * 对登录用户进行历史记录
     */
    @SuppressWarnings("static-access")
    public static void saveUserHistory(String user) {
        // History is stored under keys "0" to "USER_NUM - 1", plus the count in USER_NUM.
        SharedPreferences historyUser = IKanApplication.appContext
                .getSharedPreferences("historyUser",
                        IKanApplication.appContext.MODE_PRIVATE);
        int usernum = historyUser.getInt("USER_NUM", 0);
        SharedPreferences.Editor editor = historyUser.edit();
        // A user already in the list returns before anything is written.
        for (int i = 0; i < usernum; i++) {
            String stored = historyUser.getString(String.valueOf(i), "NOT_EXIST");
            if (stored.equals(user))
                return;
        }
        // Below 10 entries the user is appended and the count grows; at 10 a random slot from 0 to
        // 8 is overwritten and the count stays the same.
        if (usernum < 10) {
            editor.putString(String.valueOf(usernum), user);
            editor.putInt("USER_NUM", usernum + 1);
        } else {
            int i = (int) (Math.random() * 9);
            editor.putString(String.valueOf(i), user);
        }
        editor.commit();
    }

    /***
     * 获取登录用户的历史记录
     */
    public static String[] getUserHistory(Context context) {
        // Returns null, not an empty array, when no history exists; a missing key reads as
        // "NOT_EXIST".
        String[] userlist = null;
        SharedPreferences historyUser = context.getSharedPreferences(
                "historyUser", context.MODE_PRIVATE);
        int usernum = historyUser.getInt("USER_NUM", 0);
        if (usernum == 0)
            return null;
        userlist = new String[usernum];
        for (int i = 0; i < usernum; i++) {
            userlist[i] = historyUser.getString(String.valueOf(i), "NOT_EXIST");
        }
        return userlist;
    }

    /**
     * 释放位图的资源
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 显示Toast信息
     *
     * @param text     文本信息
     * @param duration 显示的持续时间
     */
    public static void showToast(String text, int duration) {
        // Does nothing for null or empty text, or before the application context is set.
        if (IKanApplication.appContext != null && text != null && !text.equals("")) {
            Toast.makeText(IKanApplication.appContext, text, duration).show();
        }
    }

    public static void showToastResource(int resId, int duration) {
        if (IKanApplication.appContext != null) {
            showToast(IKanApplication.appContext.getString(resId), duration);
        }
    }

    /**
     * 是否按按下BACK按钮退出程序
     */
    public static boolean handleBack(Activity activity) {
        // Returns true only when it finished the activity itself: at depth 1 with exitOnBack set,
        // it finishes, clears the flag and drops depth to 0. Deeper screens only decrement and
        // return false so the caller handles back normally.
        if (AppUtils.exitOnBack && AppUtils.activityDepth == 1) {
            activity.finish();
            AppUtils.exitOnBack = false;
            AppUtils.activityDepth--;
            return true;
        } else if (AppUtils.activityDepth > 1) {
            AppUtils.activityDepth--;
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns true when it finished the activity because dialogShowing was set, clearing the flag
     * at the same time.
     */
    public static boolean finishIfDialogPending(Activity activity) {
        if (AppUtils.dialogShowing) {
            activity.finish();
            AppUtils.dialogShowing = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The directory, the argument and ".woniu" are joined with no separator, so url must already
     * be a plain file name such as a last path segment.
     */
    public static String buildLargeCacheFileName(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConstants.imageDir);
        sb.append(url);
        sb.append(".woniu");
        return sb.toString();
    }

    /**
     * The path is under AppConstants.audioDir. getOrDownloadFile and downloadFile rely on this
     * same path.
     */
    public static String buildAudioCacheFileName(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConstants.audioDir);
        sb.append(url);
        sb.append(".woniu");
        return sb.toString();
    }

    /**
     * Same layout as the image and audio names, under AppConstants.xmlDir.
     */
    public static String buildOtherCacheFileName(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConstants.xmlDir);
        sb.append(url);
        sb.append(".woniu");
        return sb.toString();
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity activity, View view) {
        // view only supplies the window token; the keyboard is hidden for that window.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 将超出单字节范围的字符转义为&#x...;形式
     */
    public static String escapeNonAscii(String input) {
        // Each char above 0xFF becomes a hex entity, e.g. '中' (U+4E2D) becomes "&#x4e2d;"; chars
        // up to 0xFF, including 0x80 to 0xFF, are copied unchanged.
        StringBuffer filtered = new StringBuffer();
        for (int i = 0; i < input.length(); ++i) {
            char ch = input.charAt(i);
            if (isNonAsciiChar(ch)) {
                filtered.append("&#x" + Integer.toHexString(ch) + ";");
            } else {
                filtered.append(ch);
            }
        }
        return filtered.toString();
    }

    /**
     * 判断字符是否超出单字节范围
     */
    public static boolean isNonAsciiChar(char ch) {
        // True exactly when the char value exceeds 0xFF, since masking then changes it.
        return ((ch & 0xFF) != ch);
    }

    /**
     * 强制控制Dialog的隐藏
     */
    public static void forceDialogHidden(DialogInterface dialog) {
        // The reflective lookup searches only the direct superclass of the dialog's class; if
        // mShowing is declared elsewhere, the exception is caught and printed and the dialog is
        // left unchanged.
        if (dialog != null) {
            try {
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                // 将mShowing变量设为false，表示对话框已关闭
                field.set(dialog, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将mShowing恢复为true后关闭Dialog
     */
    public static void forceDialogShown(DialogInterface dialog) {
        // Counterpart of forceDialogHidden: the flag is restored before dismiss so that dismiss
        // acts on the dialog.
        if (dialog != null) {
            try {
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                // 将mShowing变量设为true，使dismiss能真正关闭对话框
                field.set(dialog, true);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // No active network, or any exception while querying, gives false.
        boolean result = false;
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断本地文件是否存在，如果不存在，则进行下载操作
     *
     * @param fileUrl 文件的Url
     */
    public static File getOrDownloadFile(String fileUrl) {
        // An existing file is returned without checking its contents, and URLs sharing a last
        // segment map to the same file; the result is null when the download fails.
        File localFile;
        localFile = new File(AppUtils.buildAudioCacheFileName(getLastPathSegment(fileUrl)));
        if (!localFile.exists()) {
            localFile = downloadFile(fileUrl);
        }
        return localFile;
    }

    /**
     * 下载文件到本地
     *
     * @param fileUrl 文件的URL
     */
    public static File downloadFile(String fileUrl) {
        // The file is created only after the URL has parsed and the connection has opened, so
        // result is still null when MalformedURLException is caught.
        File result = null;
        try {
            String localAudioFilePath = AppUtils.buildAudioCacheFileName(getLastPathSegment(fileUrl));
            URL url = new URL(fileUrl);
            byte[] buffer = new byte[1024 * 2];
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            InputStream is = urlConnection.getInputStream();
            result = new File(localAudioFilePath);
            result.createNewFile();
            FileOutputStream fos = new FileOutputStream(result);
            int n = -1;
            // InputStream.read returns -1 at end of stream, which ends the copy; each chunk of up
            // to 2 KB is written as read.
            while ((n = is.read(buffer)) > 0) {
                fos.write(buffer, 0, n);
            }
            is.close();
            fos.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            // The part already written would pass for the whole file later
            if (result != null) {
                result.delete();
            }
            result = null;
        }
        return result;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Activity activity) {
        int version = 0;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 重置用户状态，清空缓存并清除当前登录用户
     */
    public static void resetUserState() {
        // Also clears the current user to ""; the stored token is not touched.
        if (dataCache != null) {
            dataCache.clear();
        }
        setCurrentUser("");
    }
    
    /**
     * Empties only dataCache; the current user stays as it is.
     */
    public static void clearDataCache(){
    	if(dataCache != null){
	    	dataCache.clear();
	    }
    }
}
