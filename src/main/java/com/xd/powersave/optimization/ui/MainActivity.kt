/*
 * Hosts three pages in one container, fl_container, and switches them from a bottom bar of three
 * tabs: ll_four for the clean page, ll_three for the WiFi page and ll_two for the battery home.
 * Each page is added to the container once and is then only hidden or shown, so a page keeps its
 * state while other tabs are in front. Each tab switch is one transaction: all known pages are
 * hidden, then the chosen page is added or shown. resetTabs then marks the chosen tab, and that
 * tab's isSelected flag makes a second tap on it do nothing. The base onCreate calls initView,
 * which takes over restored pages and opens on the clean tab. The back key must be pressed twice
 * within 2000 ms to finish.
 */
package com.xd.powersave.optimization.ui

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.ui.clean.CleanFragmentFF
import com.xd.powersave.optimization.ui.connect.NewWiFiFragmentDS
import com.xd.powersave.optimization.ui.home.KSDHomeFragmentNew

class MainActivity : BaseKSDActivity() {

    /**
     * Starts at 0, so the first back press always shows the toast, because the current time minus
     * 0 is far above 2000.
     */
    private var lastBackPressTime: Long = 0
    private var createTime: Long = 0
    /**
     * Each page field stays null until that page is created or taken over from the fragment
     * manager, and hideFragments and the tab handlers test these nulls.
     */
    private var wifiFragment: NewWiFiFragmentDS? = null
    private var cleanFragment: CleanFragmentFF? = null
    private var homeFragment: KSDHomeFragmentNew? = null

    override fun getLayoutId(): Int = R.layout.sj_activity_main

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        createTime = System.currentTimeMillis()
        // After the process was killed, the fragment manager has already restored the pages; the
        // fields take them over, so no second copy is added and the tabs can hide them.
        for (fragment in supportFragmentManager.fragments) {
            when (fragment) {
                is CleanFragmentFF -> cleanFragment = fragment
                is NewWiFiFragmentDS -> wifiFragment = fragment
                is KSDHomeFragmentNew -> homeFragment = fragment
            }
        }
        // setupDefaultTab dereferences cleanFragment with !!, so it must be set here when nothing
        // was restored. After this line the clean tab handler normally takes its show branch.
        if (cleanFragment == null) {
            cleanFragment = CleanFragmentFF()
        }
        setupDefaultTab()

        // A tap on the tab that is already selected returns early, so no transaction is committed
        // and the page in front stays as it is.
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                return@setOnClickListener
            }
            // All pages are hidden first and the chosen one is added or shown afterwards in the
            // same transaction, so only one page is visible after commit.
            val ft = supportFragmentManager.beginTransaction()
            // resetTabs greys every tab and clears its isSelected flag, so exactly one tab ends up
            // highlighted once the chosen one is marked below.
            resetTabs()
            hideFragments(ft)
            if (cleanFragment == null) {
                cleanFragment = CleanFragmentFF()
                ft.add(R.id.fl_container, cleanFragment!!)
            } else {
                ft.show(cleanFragment!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(
                resources.getColor(R.color.colorAccent)
            )
            findViewById<ImageView>(R.id.iv_four)
                .setImageResource(R.mipmap.icon_clean_selected)
            findViewById<LinearLayout>(R.id.ll_four).isSelected = true
            ft.commit()
        }

        // Follows the same steps as the clean tab. The WiFi page is created on its first tap and
        // only shown on later taps, so it keeps its state across switches.
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                return@setOnClickListener
            }
            val ft = supportFragmentManager.beginTransaction()
            resetTabs()
            hideFragments(ft)
            if (wifiFragment == null) {
                wifiFragment = NewWiFiFragmentDS()
                ft.add(R.id.fl_container, wifiFragment!!)
            } else {
                ft.show(wifiFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(
                resources.getColor(R.color.colorAccent)
            )
            findViewById<ImageView>(R.id.iv_three)
                .setImageResource(R.mipmap.icon_connect_selected)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            ft.commit()
        }

        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                return@setOnClickListener
            }
            val ft = supportFragmentManager.beginTransaction()
            resetTabs()
            hideFragments(ft)
            // The battery home is created only on the first tap of this tab.
            if (homeFragment == null) {
                homeFragment = KSDHomeFragmentNew()
                ft.add(R.id.fl_container, homeFragment!!)
            } else {
                // Showing the kept instance avoids adding a second copy to the container.
                ft.show(homeFragment!!)
            }
            findViewById<TextView>(R.id.tv_two).setTextColor(
                resources.getColor(R.color.colorAccent)
            )
            findViewById<ImageView>(R.id.iv_two)
                .setImageResource(R.mipmap.icon_battery_selected)
            findViewById<LinearLayout>(R.id.ll_two).isSelected = true
            ft.commit()
        }
    }

    /**
     * Only pages that already exist are hidden, and null fields are skipped. Calling this before
     * the other tabs were ever opened therefore hides just the clean page.
     */
    private fun hideFragments(ft: FragmentTransaction) {
        if (cleanFragment != null) {
            ft.hide(cleanFragment!!)
        }
        if (wifiFragment != null) {
            ft.hide(wifiFragment!!)
        }
        if (homeFragment != null) {
            ft.hide(homeFragment!!)
        }
    }

    /**
     * Returns all tabs to unselected colors and icons; the caller then marks the chosen tab.
     */
    private fun resetTabs() {
        // Clearing isSelected here is what lets the click guards accept the next tap on a tab that
        // was selected before.
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<TextView>(R.id.tv_two).setTextColor(
            resources.getColor(R.color.color_cccccc)
        )
        findViewById<TextView>(R.id.tv_three).setTextColor(
            resources.getColor(R.color.color_cccccc)
        )
        findViewById<TextView>(R.id.tv_four).setTextColor(
            resources.getColor(R.color.color_cccccc)
        )
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.icon_connect)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.icon_clean)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.icon_battery)
    }

    /**
     * Requires cleanFragment to be non-null, which initView ensures, and leaves the clean tab
     * highlighted and selected.
     */
    private fun setupDefaultTab() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()
        val ft = supportFragmentManager.beginTransaction()
        // The clean tab is the start page, so it is added (or, when restored, shown over the other
        // restored pages) and marked selected on create.
        if (cleanFragment!!.isAdded) {
            hideFragments(ft)
            ft.show(cleanFragment!!).commit()
        } else {
            // On a fresh start only the clean page is added, and the other two stay null until
            // their tabs are tapped.
            ft.add(R.id.fl_container, cleanFragment!!).commit()
        }
        findViewById<TextView>(R.id.tv_four).setTextColor(
            resources.getColor(R.color.colorAccent)
        )
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.icon_clean_selected)
        findViewById<LinearLayout>(R.id.ll_four).isSelected = true
    }

    /**
     * A press more than 2000 ms after the last recorded one shows a toast and records its time,
     * while a closer press finishes the activity. For example, a toast at 10000 followed by a
     * press at 11500 (diff 1500) exits. A press at 12500 instead (diff 2500) shows the toast again
     * and restarts the window.
     */
    override fun onBackPressed() {
        val now = System.currentTimeMillis()
        if (now - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = now
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The base onCreate sets the theme and layout and then runs initView, so the tabs and default
     * page are in place when super returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
}
