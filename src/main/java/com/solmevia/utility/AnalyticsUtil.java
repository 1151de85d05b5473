/*
 * Static pass-through wrappers around the Umeng MobclickAgent analytics API. They cover online
 * config refresh, page pause and resume tracking, single events, and timed events started and
 * stopped under an id. Each method forwards its Context and id unchanged.
 */
package com.solmevia.utility;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsUtil {

    public static void updateConfig(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }
    
    public static void trackPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void trackResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void trackEvent(Context context, String id) {
        MobclickAgent.onEvent(context, id);
    }
    
    /**
     * Opens a timed event that endEvent closes when it is called with the same id.
     */
    public static void beginEvent(Context context, String id) {
        MobclickAgent.onEventBegin(context, id);
    }
    
    public static void endEvent(Context context, String id) {
        MobclickAgent.onEventEnd(context, id);
    }
}
