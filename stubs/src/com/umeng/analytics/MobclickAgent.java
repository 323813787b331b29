// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), an analytics service:
// events go to the device log and are sent nowhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public enum PageMode { AUTO }

    /** Page statistics are not collected by this stand-in, in any mode. */
    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d("MobclickAgent", "event " + eventId + " " + label);
    }
}
