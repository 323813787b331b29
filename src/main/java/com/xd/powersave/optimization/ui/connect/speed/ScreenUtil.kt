package com.xd.powersave.optimization.ui.connect.speed

import android.content.res.Resources

object ScreenUtil {

    /** How far a row slides to leave the screen: the screen's width in pixels. */
    fun getSlideDistance(): Float = Resources.getSystem().displayMetrics.widthPixels.toFloat()
}
