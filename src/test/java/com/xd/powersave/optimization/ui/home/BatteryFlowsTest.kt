/*
 * Drives the battery tools (deep clear, speed-up, battery optimizing, cooling, one-tap saving and
 * custom mode) and the shared finish screen they open. KSDFinishActivity takes its source in the
 * "from_statu" extra: 1 for deep clear, 2 for speed-up, 3 for battery optimizing and 11 for
 * cooling. It lists the other tools by the same numbers, so a chain of screens is followed by
 * reading each started Intent and opening the next screen. A tool plays its run only when its last
 * run is over five minutes old; otherwise creating it goes straight to the finish screen. Settings
 * and PrefsUtil values show what the saving screens wrote.
 */
package com.xd.powersave.optimization.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.adapter.KSDFinishActivityAdapter
import com.xd.powersave.optimization.host.AppTest
import com.xd.powersave.optimization.util.PrefsUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

class BatteryFlowsTest : AppTest() {

    /**
     * A null Intent lets buildActivity make the default one for the class; idle() runs what the
     * screen posted while starting.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    private fun finishScreen(intent: Intent) = open(KSDFinishActivity::class.java, intent)

    private fun finishFor(status: Int) = finishScreen(Intent().putExtra("from_statu", status))

    /**
     * The item ids of the finish screen's list, in the order shown.
     */
    private fun KSDFinishActivity.ids() =
        (findViewById<RecyclerView>(R.id.recycle_view).adapter as KSDFinishActivityAdapter).data.map { it.itemId }

    /**
     * The row at position must be laid out for findViewHolderForAdapterPosition to find it;
     * clicking its button starts a tool, and that tool's Intent is returned, or null.
     */
    private fun KSDFinishActivity.tapItem(position: Int): Intent? {
        findViewById<RecyclerView>(R.id.recycle_view).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<View>(R.id.tv_btn).performClick()
        return next()
    }

    /** The screen's next activity: a finish screen with its status, or another screen's name. */
    private fun Activity.opened(): String? = next()?.let {
        // Builds the simple class name, plus ":" and the status when the Intent carries one. For
        // example, a finish screen started with from_statu 3 reads "KSDFinishActivity:3", while
        // KSDPhoneDetailActivity reads as its name alone.
        it.component!!.className.substringAfterLast('.') + if (it.hasExtra("from_statu")) ":" + it.getIntExtra("from_statu", 0) else ""
    }

    @Test
    fun deepClearLeadsThroughTheFinishListToSpeedUp() {
        val deep = open(KSDDeepClearActivity::class.java)
        // 3.1 s of idle time let the deep clear end and start its finish screen with status 1.
        idleFor(3100)
        val toFinish = deep.next()!!
        assertEquals(1, toFinish.getIntExtra("from_statu", 0))
        val list = finishScreen(toFinish)
        // Coming from deep clear, the list offers 2, 3 and 11 and leaves out 1.
        assertEquals(listOf(2, 3, 11), list.ids())
        // Tapping the first entry starts the speed-up with the returned Intent, and the list
        // screen finishes itself.
        val speed = open(KSDPhoneSpeedActivity::class.java, list.tapItem(0))
        assertTrue(list.isFinishing)
        // 2.1 s let the speed-up end. Its finish screen then lists only 3 and 11, without 2, the
        // screen just used.
        idleFor(2100)
        val done = finishScreen(speed.next()!!)
        assertEquals("手机加速", done.text(R.id.tv_common_title))
        assertEquals("已为您成功加速20%", done.text(R.id.tv_style_ok))
        assertEquals(listOf(3, 11), done.ids())
    }

    @Test
    fun batteryOptAndCoolingRunThenOpenTheirFinishScreens() {
        val opt = open(KSDBatteryOptActivity::class.java)
        // 6.1 s for battery optimizing and 5.1 s for cooling let each run end and start its finish
        // screen, with status 3 and 11.
        idleFor(6100)
        assertEquals("KSDFinishActivity:3", opt.opened())
        val cooling = open(KSDPhoneHCoolingActivity::class.java)
        idleFor(5100)
        assertEquals("KSDFinishActivity:11", cooling.opened())
        assertEquals("电池降温", finishFor(11).text(R.id.tv_common_title))
    }

    @Test
    fun finishListOpensTheTappedScreen() {
        // Leaving out the screen you came from, and the speed-up entry, are checked in the deep-clear test.
        val opened = listOf(2 to 0, 3 to 1).map { (status, position) ->
            finishFor(status).tapItem(position)!!.component!!.className.substringAfterLast('.')
        }
        // With status 2, the first entry opens battery optimizing; with status 3, the second entry
        // opens cooling.
        assertEquals(listOf("KSDBatteryOptActivity", "KSDPhoneHCoolingActivity"), opened)
    }

    @Test
    fun aRunWithinFiveMinutesGoesStraightToTheFinishScreen() {
        val screens = listOf(KSDPhoneSpeedActivity::class.java to "speed_time", KSDBatteryOptActivity::class.java to "battery_time",
            KSDPhoneHCoolingActivity::class.java to "cooling_time", KSDDeepClearActivity::class.java to "deepscan_time")
        // What each screen opens while it is created: nothing when its run plays, else the finish screen.
        fun createdOpens(cls: Class<out Activity>): String? {
            // Emptying the app's queue of started activities first means that opened() after
            // create() sees only what this creation started.
            while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
            // Only create() runs, so the choice between playing the run and skipping it is made
            // while the screen is created.
            return Robolectric.buildActivity(cls).create().get().opened()
        }
        val seen = screens.map { (cls, key) ->
            val first = createdOpens(cls)
            val again = createdOpens(cls)
            // The first creation plays because no time is stored yet, and the second, right after
            // it, skips to the finish screen. Moving the stored time 301 s back, just past five
            // minutes, makes the third creation play again.
            PrefsUtil.put(key, System.currentTimeMillis() - 301_000)
            listOf(first, again, createdOpens(cls))
        }
        assertEquals(listOf(listOf(null, "KSDFinishActivity:2", null), listOf(null, "KSDFinishActivity:3", null),
            listOf(null, "KSDFinishActivity:11", null), listOf(null, "KSDFinishActivity:1", null)), seen)
    }

    @Test
    fun oneTapSavingWritesTheSettingsThenOffersHistoryAndDetails() {
        val clock = TestScheduler()
        // The TestScheduler takes the place of the Rx computation scheduler, so the run moves only
        // when the test advances it: at 4000 ms nothing has opened, and by 4800 ms the finish
        // screen has.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val run = open(KSDOptimizeBatteryActivity::class.java)
            clock.advanceTimeBy(4000, TimeUnit.MILLISECONDS)
            idle()
            assertEquals(null, run.opened())
            clock.advanceTimeBy(800, TimeUnit.MILLISECONDS)
            idle()
            assertEquals("KSDOptFinishActivity", run.opened())
        } finally {
            RxJavaPlugins.reset()
        }
        val cr = RuntimeEnvironment.getApplication().contentResolver
        // The run must have written a 15000 ms screen-off timeout, manual brightness at level 63
        // and auto-rotation off.
        assertEquals(listOf(15000, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 63, 0),
            listOf(Settings.System.SCREEN_OFF_TIMEOUT, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS, Settings.System.ACCELEROMETER_ROTATION).map { Settings.System.getInt(cr, it) })
        // Both prefs are read with true as the default, so the check passes only if the run stored
        // false for each.
        assertFalse(PrefsUtil.getBoolean("bluetooth", true) || PrefsUtil.getBoolean("shock", true))
        val done = open(KSDOptFinishActivity::class.java)
        // The history button opens the charging history and closes the finish screen, so a fresh
        // finish screen is opened to check the detail button.
        done.findViewById<View>(R.id.tv_history).performClick()
        assertEquals("KSDChargingHistoryActivity", done.opened())
        assertTrue(done.isFinishing)
        val again = open(KSDOptFinishActivity::class.java)
        again.findViewById<View>(R.id.tv_detail).performClick()
        assertEquals("KSDPhoneDetailActivity", again.opened())
    }

    @Test
    fun customModeSetsSwitchesAndKeepsTheBrightnessLevel() {
        val custom = open(KSDModeCustomActivity::class.java)
        val bar = custom.findViewById<SeekBar>(R.id.seekbar)
        // The slider opens at 63.
        assertEquals(63, bar.progress)
        // Tapping iv_check_2 selects it, stores "shock" as true and starts the vibrator; with
        // iv_check_5 also tapped, auto-rotation reads 1.
        custom.findViewById<View>(R.id.iv_check_2).performClick()
        custom.findViewById<View>(R.id.iv_check_5).performClick()
        assertTrue(custom.findViewById<View>(R.id.iv_check_2).isSelected && PrefsUtil.getBoolean("shock"))
        assertTrue(shadowOf(custom.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
        assertEquals(1, Settings.System.getInt(custom.contentResolver, Settings.System.ACCELEROMETER_ROTATION))
        // iv_check_6 opens the system location settings instead of changing a value.
        custom.findViewById<View>(R.id.iv_check_6).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, custom.next()!!.action)

        // After progress is set to 200 and the screen is reopened, "light_level" reads 3 and
        // brightness stays manual.
        bar.progress = 200
        val reopened = open(KSDModeCustomActivity::class.java)
        assertEquals(3, PrefsUtil.getInt("light_level"))
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
            Settings.System.getInt(reopened.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        // The maximum, 255, switches brightness to automatic, and a new screen opens with the
        // slider at 255.
        reopened.findViewById<SeekBar>(R.id.seekbar).progress = 255
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
            Settings.System.getInt(reopened.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(255, open(KSDModeCustomActivity::class.java).findViewById<SeekBar>(R.id.seekbar).progress)
    }
}
