/*
 * Returns the saved theme style id from default MMKV, else AppTheme.
 */
package com.xd.powersave.optimization.util

import com.tencent.mmkv.MMKV
import com.xd.powersave.optimization.R

fun getTheme(): Int {
    val mmkv = MMKV.defaultMMKV()
    return mmkv.getInt("theme", R.style.AppTheme)
}
