package com.xd.powersave.optimization.util

/**
 * The value a hand hint stores once it is used; the hint shows while its stored value differs.
 * It is the app's version name, so the hints show again after an update.
 */
object HandFlagValue {

    fun getValue(): String = AppInfo.getVersionName()
}
