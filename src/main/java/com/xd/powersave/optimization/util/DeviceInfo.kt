package com.xd.powersave.optimization.util

import android.os.Build
import android.provider.Settings
import com.xd.powersave.optimization.app.KSDMyApplication

/**
 * Facts about this phone.
 */
object DeviceInfo {

    fun getManufacturer(): String = Build.MANUFACTURER

    /** Settings.Secure.ANDROID_ID, or null where the system has none. */
    fun getDeviceId(): String? =
        Settings.Secure.getString(KSDMyApplication.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID)

    fun modelName(): String = Build.MODEL
}
