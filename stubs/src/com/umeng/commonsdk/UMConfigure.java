// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk), an analytics service:
// it only notes that analytics were switched on; nothing is collected or sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean initialized;

    /** Called before the user agreed: nothing starts yet. */
    public static void preInit(Context context, String appkey, String channel) {
    }

    /** Switches the (local-only) analytics on, after the user agreed. */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        initialized = true;
        Log.d("UMConfigure", "init channel=" + channel + " deviceType=" + deviceType);
    }

    /** Events from other processes: nothing to set up here, nothing is sent. */
    public static void setProcessEvent(boolean enable) {
    }

    /** True once init() has run; events before it are dropped. */
    public static boolean isInit() {
        return initialized;
    }
}
