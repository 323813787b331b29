package com.xd.powersave.optimization.util

import android.app.Activity
import android.content.Context
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status-bar handling for pages drawn under a transparent status bar.
 */
object StatusBarHelper {

    /**
     * Pads a top bar by the status-bar height so its content sits below the bar. For an Activity,
     * ImmersionBar also grows a fixed-height bar by as much and pads a view only once.
     */
    fun setStatusBarPadding(context: Context, view: View) {
        if (context is Activity) {
            ImmersionBar.setTitleBar(context, view)
        } else {
            view.setPadding(
                view.paddingLeft, view.paddingTop + ImmersionBar.getStatusBarHeight(context),
                view.paddingRight, view.paddingBottom
            )
        }
    }

    /**
     * Makes the status bar transparent, with dark icons when darkFont is true (the default, as
     * BaseKSDActivity sets) and light icons otherwise.
     */
    fun setTransparent(activity: Activity, darkFont: Boolean = true) {
        ImmersionBar.with(activity)
            .transparentStatusBar()
            .statusBarDarkFont(darkFont)
            .init()
    }
}
