package com.xd.powersave.optimization.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel of this build.
 */
object ChannelUtils {

    private const val DEFAULT_CHANNEL = "default"

    /** The manifest's UMENG_CHANNEL meta-data, or "default" when it is not set. */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get("UMENG_CHANNEL")?.toString() ?: DEFAULT_CHANNEL
    }
}
