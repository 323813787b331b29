package com.xd.powersave.optimization.util

import com.xd.powersave.optimization.app.KSDMyApplication

/**
 * Facts about this installed app.
 */
object AppInfo {

    /** The manifest's versionName, e.g. "1.0.2"; "" when the manifest sets none. */
    fun getVersionName(): String {
        val context = KSDMyApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
