/*
 * Robolectric tests that drive the battery screens through the inherited battery(...) calls and
 * check the texts they show. Each change is followed by idle(), so the screens have handled it
 * before views are read through text(...). The health test carries a charging count from two
 * charging-screen launches, through the warning page, to the health screen. The charging test then
 * feeds the charging-history screen with the day its session recorded. Pausing and stopping a
 * controller before a change, then restarting it, checks that a screen picks up what changed while
 * it was in the background.
 */
package com.xd.powersave.optimization.ui.home

import android.os.BatteryManager
import android.os.Build
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.host.AppTest
import com.xd.powersave.optimization.vm.KSDBatteryViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.util.Calendar

class BatteryScreensTest : AppTest() {

    private fun chargingScreen() = Robolectric.buildActivity(KSDChargingPowerActivity::class.java).setup().get()

    @Test
    fun warningLeadsToHealthWithChargingCount() {
        // Two launches before the warning page; the health screen below is expected to show the
        // count as 2次.
        chargingScreen()
        chargingScreen()
        val warn = Robolectric.buildActivity(KSDBatteryLifeWarnActivity::class.java).setup().get()
        warn.findViewById<View>(R.id.tv_jiance).performClick()
        assertTrue(warn.isFinishing)
        val screen = Robolectric.buildActivity(KSDBatteryHealthyActivity::class.java, warn.next()).setup()
        val healthy = screen.get()
        battery(80)
        idle()
        val shown = listOf(R.id.tv_health, R.id.tv_charging_count, R.id.tv_voltage, R.id.tv_temp, R.id.tv_percent, R.id.tv_charging_way)
        assertEquals(listOf("优秀", "2次", "4.2V", "31°C", "正在放电：80%", "放电中"), shown.map { healthy.text(it) })
        screen.pause().stop() // plugged in while the screen is in the background
        battery(81, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_COLD, BatteryManager.BATTERY_PLUGGED_USB)
        idle()
        screen.restart().resume()
        // Cold health is expected to read 良好, while the overheat case below reads 较差.
        assertEquals(listOf("良好", "正在充电：81%"), listOf(healthy.text(R.id.tv_health), healthy.text(R.id.tv_percent)))
        val model = ViewModelProviders.of(healthy).get(KSDBatteryViewModel::class.java)
        // The test relies on ViewModelProviders.of(healthy) returning the instance the screen
        // already holds, whose chargeState carries the USB plug type.
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, model.chargeState.value!!.plugType)
        battery(82, health = BatteryManager.BATTERY_HEALTH_OVERHEAT)
        idle()
        assertEquals("较差", healthy.text(R.id.tv_health))
    }

    @Test
    fun chargingScreenShowsEstimateRecordsTheDayAndClosesOnUnplug() {
        val power = chargingScreen()
        battery(20, BatteryManager.BATTERY_STATUS_CHARGING)
        idle()
        // Both time texts in this class fit ten minutes per percent: charging from 20% needs
        // (100−20)×10 = 800 min = 13 h 20 min, and 40% unplugged gives 40×10 = 400 min = 6 h 40
        // min.
        assertEquals(listOf("20%", "13小时20分钟", "充电预估"),
            listOf(power.text(R.id.tv_electricity), power.text(R.id.tv_available_time), power.text(R.id.tv_tip)))
        battery(100, BatteryManager.BATTERY_STATUS_FULL)
        idle()
        assertEquals("已充满", power.text(R.id.tv_tip))
        assertEquals(View.GONE, power.findViewById<View>(R.id.tv_available_time).visibility)
        assertTrue(!power.isFinishing)
        // Same level with the default status: the screen must now finish, which the test name
        // calls closing on unplug.
        battery(100)
        idle()
        assertTrue(power.isFinishing)

        val historyScreen = Robolectric.buildActivity(KSDChargingHistoryActivity::class.java).setup()
        val history = historyScreen.get()
        val now = Calendar.getInstance()
        assertEquals("${now.get(Calendar.MONTH) + 1}月健康充电1天", history.text(R.id.tv_month))
        now.set(Calendar.DAY_OF_MONTH, 1)
        val cells = history.findViewById<RecyclerView>(R.id.recycle_view).adapter!!.itemCount
        // The expected count is the weekday offset of the 1st (Sunday = 1 gives 0) plus the
        // month's length, e.g. a 31-day month starting on a Wednesday (DAY_OF_WEEK 4) gives 3 + 31
        // = 34.
        assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1 + now.getActualMaximum(Calendar.DAY_OF_MONTH), cells)
        battery(20, BatteryManager.BATTERY_STATUS_CHARGING)
        idle()
        assertEquals(listOf("20%", "预计需要13小时20分钟充满"), listOf(history.text(R.id.tv_percent), history.text(R.id.tv_time)))
        historyScreen.pause().stop() // unplugged while the screen is in the background
        battery(40)
        idle()
        historyScreen.restart().resume()
        assertEquals("预计可用6小时40分钟", history.text(R.id.tv_time))
    }

    @Test
    fun phoneDetailShowsTheDevice() {
        val detail = Robolectric.buildActivity(KSDPhoneDetailActivity::class.java).setup().get()
        assertTrue(detail.text(R.id.tv_model).contains(Build.MODEL))
        assertTrue(detail.text(R.id.tv_system).endsWith(Build.VERSION.RELEASE))
    }
}
