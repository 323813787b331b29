/*
 * Drives the main screen's battery page with sticky battery broadcasts built by battery(). It
 * checks the page's level, time estimate and icon, the charging screen it opens, the update
 * dialog, and the write-settings gate before two of its tools. It also checks how the restored
 * main screen reuses its pages. home() opens the main screen, switches to the battery page and
 * empties the queue of started activities, so each later tap() or next() reports only what that
 * step started. The top-level text() and next() helpers are also used by BatteryFlowsTest.
 */
package com.xd.powersave.optimization.ui.home

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.BatteryManager
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.dialog.UpdateDialog
import com.xd.powersave.optimization.host.ApiStandIn
import com.xd.powersave.optimization.host.AppTest
import com.xd.powersave.optimization.ui.MainActivity
import com.xd.powersave.optimization.ui.clean.CleanFragmentFF
import com.xd.powersave.optimization.ui.connect.NewWiFiFragmentDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** Sends the sticky battery broadcast that the battery view models receive. */
fun battery(level: Int, status: Int = BatteryManager.BATTERY_STATUS_DISCHARGING, health: Int = BatteryManager.BATTERY_HEALTH_GOOD, plugged: Int = 0) =
    RuntimeEnvironment.getApplication().sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100).putExtra("plugged", plugged)
            .putExtra("voltage", 4235).putExtra("temperature", 315).putExtra("status", status).putExtra("health", health)
    )

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * Reading the next started Intent also removes it from the queue, so each call returns a new one,
 * or null.
 */
fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity

class BatteryHomeTest : AppTest() {

    private fun home(): MainActivity {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // a phone's shared storage, for the update dialog
        // setup() takes the main screen through its visible lifecycle before the page switch.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // ll_two brings up the page holding the battery views used below.
        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        // Starts made while opening are drained, so later checks see only their own.
        while (main.next() != null) Unit
        return main
    }

    private fun MainActivity.tap(id: Int): String? {
        findViewById<View>(id).performClick()
        idle()
        // Returns the simple class name of the screen the tap started, or null when it started
        // none.
        return next()?.component?.className?.substringAfterLast('.')
    }

    /**
     * createdFromResId gives the resource id the shown drawable came from, so icons are compared
     * by id.
     */
    private fun MainActivity.icon() = shadowOf(findViewById<ImageView>(R.id.iv_electricity).drawable).createdFromResId

    @Test
    fun homeTabShowsBatteryOffersUpdateAndOpensItsScreens() {
        ApiStandIn.start()
        val main = home()
        battery(70)
        idle()
        assertEquals("70", main.text(R.id.tv_electricity_top))
        // The expected texts in this file match ten minutes per percent. Discharging counts the
        // percent left: 70 gives 700 minutes, or 11 h 40 min, and 40 gives 6 h 40 min. Charging
        // counts the percent missing: at 20, 80 × 10 gives 13 h 20 min.
        assertEquals("预计可用11小时40分钟", main.text(R.id.tv_time))
        // The update dialog appears asynchronously, so the looper is idled in 100 ms steps until
        // the dialog shows or five seconds of real time pass.
        val deadline = System.currentTimeMillis() + 5000
        while (ShadowDialog.getLatestDialog() !is UpdateDialog && System.currentTimeMillis() < deadline) idleFor(100)
        assertTrue(ShadowDialog.getLatestDialog().let { it is UpdateDialog && it.isShowing })
        // The dialog is dismissed before the taps below, each of which must start one named
        // screen.
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals("KSDMeActivity", main.tap(R.id.iv_setting))
        assertEquals("KSDBatteryLifeWarnActivity", main.tap(R.id.iv_home_dcyj))
        assertEquals("KSDChargingHistoryActivity", main.tap(R.id.iv_home_cdjl))
        assertEquals("KSDPhoneDetailActivity", main.tap(R.id.iv_home_sjxx))
        assertEquals("KSDDeepClearActivity", main.tap(R.id.iv_home_sdql))
        assertEquals("KSDOptimizeBatteryActivity", main.tap(R.id.iv_home_yjsd))
        assertEquals("KSDModeCustomActivity", main.tap(R.id.iv_home_zdyms))
    }

    @Test
    fun restoredMainScreenTakesOverItsPages() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // ll_three switches to another page before the recreate, so the restored fragments include
        // that page.
        controller.get().findViewById<View>(R.id.ll_three).performClick()
        idle()
        controller.recreate() // as after the process was killed in the background
        idle()
        val main = controller.get()
        // After the recreate, tapping the same page must reuse the restored fragments: exactly one
        // CleanFragmentFF and one NewWiFiFragmentDS exist, and only the WiFi page is visible.
        main.findViewById<View>(R.id.ll_three).performClick()
        idle()
        val pages = main.supportFragmentManager.fragments.filter { it is CleanFragmentFF || it is NewWiFiFragmentDS }
        assertEquals(listOf(CleanFragmentFF::class.java, NewWiFiFragmentDS::class.java), pages.map { it.javaClass })
        assertEquals(listOf(NewWiFiFragmentDS::class.java), pages.filter { !it.isHidden }.map { it.javaClass })
    }

    @Test
    fun writeSettingsGateAsksFirstAndRunsTheActionOnlyWhenGranted() {
        val main = home()
        val ops = shadowOf(main.getSystemService(AppOpsManager::class.java))
        // With the write-settings app op set to errored, both gated entries must ask for the
        // permission first.
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.packageName, AppOpsManager.MODE_ERRORED)
        for (id in intArrayOf(R.id.iv_home_yjsd, R.id.iv_home_zdyms)) {
            main.findViewById<View>(id).performClick()
            // The request is ACTION_MANAGE_WRITE_SETTINGS with this package's URI; a cancelled
            // result starts nothing and shows the permission toast.
            val ask = main.next()!!
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.action)
            assertEquals("package:${main.packageName}", ask.dataString)
            shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null)
            idle()
            assertNull(main.next())
            assertEquals("此功能需要开启权限才可使用", ShadowToast.getTextOfLatestToast())
        }
        main.findViewById<View>(R.id.iv_home_zdyms).performClick()
        val ask = main.next()!!
        // The op is allowed before the OK result arrives, so the check on return passes and the
        // custom mode screen opens.
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null)
        idle()
        assertEquals(KSDModeCustomActivity::class.java.name, main.next()!!.component!!.className)
    }

    @Test
    fun chargingScreenOpensOnlyOnTheFlipToConnected() {
        val main = home()
        val app = RuntimeEnvironment.getApplication()
        // The steps are discharging, charging twice, full, a disconnect, a connect, discharging
        // and then charging again. The charging screen opens on the first charging status after a
        // non-charging one and on ACTION_POWER_CONNECTED. It does not open on the repeated
        // charging status or on full.
        val steps = listOf<() -> Unit>({ battery(60) }, { battery(60, BatteryManager.BATTERY_STATUS_CHARGING) },
            { battery(60, BatteryManager.BATTERY_STATUS_CHARGING) }, { battery(60, BatteryManager.BATTERY_STATUS_FULL) },
            { app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED)) }, { app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED)) },
            { battery(60) }, { battery(60, BatteryManager.BATTERY_STATUS_CHARGING) })
        val opened = steps.map {
            it()
            idle()
            main.next()?.component?.className?.substringAfterLast('.')
        }
        val power = "KSDChargingPowerActivity"
        assertEquals(listOf(null, power, null, null, null, power, null, power), opened)
    }

    @Test
    fun iconRangesAndTimeEstimates() {
        val main = home()
        // Boundary pairs mark the bands 0–4, 5–20, 21–50, 51–95 and 96 up, each checked at both
        // ends except the last.
        val icons = listOf(0 to R.mipmap.ic_battery, 4 to R.mipmap.ic_battery, 5 to R.mipmap.ic_battery_one,
            20 to R.mipmap.ic_battery_one, 21 to R.mipmap.ic_battery_two, 50 to R.mipmap.ic_battery_two,
            51 to R.mipmap.ic_battery_three, 95 to R.mipmap.ic_battery_three, 96 to R.mipmap.ic_battery_four)
        for ((level, icon) in icons) {
            battery(level)
            idle()
            assertEquals("icon at $level %", icon, main.icon())
        }
        val times = listOf(40, 100).map {
            battery(it)
            idle()
            main.text(R.id.tv_time)
        }
        // At 100 % the text says the battery is full instead of giving a time.
        assertEquals(listOf("预计可用6小时40分钟", "已充满"), times)
        // While charging, the estimate counts the time to full, and the second time view shows the
        // same span without the words around it.
        battery(20, BatteryManager.BATTERY_STATUS_CHARGING)
        idle()
        assertEquals("预计需要13小时20分钟充满", main.text(R.id.tv_time))
        assertEquals("13小时20分钟", main.text(R.id.tv_time1))
    }
}
