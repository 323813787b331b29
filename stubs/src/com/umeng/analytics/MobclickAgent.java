// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), an analytics service:
// events go to the device log once UMConfigure.init has run, and are sent nowhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {

    public enum PageMode { AUTO }

    /** Page statistics are not collected by this stand-in, in any mode. */
    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        if (UMConfigure.isInit()) {
            Log.d("MobclickAgent", "event " + eventId);
        }
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (UMConfigure.isInit()) {
            Log.d("MobclickAgent", "event " + eventId + " " + label);
        }
    }
}
