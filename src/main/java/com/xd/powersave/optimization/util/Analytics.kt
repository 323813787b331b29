package com.xd.powersave.optimization.util

import com.umeng.analytics.MobclickAgent
import com.xd.powersave.optimization.app.KSDMyApplication

object Analytics {

    /** Reports an event with one value through Umeng, over the application context. */
    fun onEvent(eventId: String, value: String) {
        MobclickAgent.onEvent(KSDMyApplication.CONTEXT, eventId, value)
    }
}
