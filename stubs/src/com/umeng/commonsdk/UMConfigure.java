// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk), an analytics service:
// nothing is collected or sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /** Called before the user agreed: nothing starts yet. */
    public static void preInit(Context context, String appkey, String channel) {
    }

    /** Called once the user agreed: only logged, nothing is sent. */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init channel=" + channel + " deviceType=" + deviceType);
    }

    /** Events from other processes: nothing to set up here, nothing is sent. */
    public static void setProcessEvent(boolean enable) {
    }
}
