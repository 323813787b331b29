/*
 * Sets up every screen in a fixed order: the theme before super.onCreate, then the layout, a
 * portrait lock, registration with ActivityCollector and the status bar. The initExtra hook
 * follows, then initPage, which runs initView and then initData. Subclasses override initPage to
 * put work before the views. The removal from the collector in onDestroy pairs with the add made
 * during creation.
 */
package com.xd.powersave.optimization.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.util.ActivityCollector

abstract class BaseKSDActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView, so the inflated layout
        // picks it up.
        setTheme(com.xd.powersave.optimization.util.getTheme())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // A failure to lock orientation is swallowed, so creation still goes on to register the
        // activity and build the page.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
            // ignored
        }
        ActivityCollector.getInstance().addActivity(this)
        initImmersionBar()
        initExtra()
        initPage(savedInstanceState)
    }

    protected open fun initPage(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.color000000)
            .init()
    }

    open fun initExtra() {}

    /**
     * Looks a view up in the content view; subclasses may cache the result.
     */
    open fun findView(id: Int): View? = findViewById(id)

    override fun onDestroy() {
        super.onDestroy()
        ActivityCollector.getInstance().removeActivity(this)
    }
}
