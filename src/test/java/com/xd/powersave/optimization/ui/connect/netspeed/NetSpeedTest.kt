/*
 * Drives the WiFi tab's speed test, its finish screen, the speed history and the safety check
 * through Robolectric, by tapping views and following the Intents each screen starts. WifiToolTest
 * opens each screen through a full activity lifecycle, and it hands tests the next started screen
 * after checking its class. Speed tests collect the view model's LiveData events and wait for the
 * worker thread named "speed-test". They then read the record from the finish screen's Intent and
 * from NetSpeedHistory. Global state a test changes (the speedtest.url property, the default
 * Locale and the Rx computation scheduler) is put back in a finally block.
 */
package com.xd.powersave.optimization.ui.connect.netspeed

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.host.ApiStandIn
import com.xd.powersave.optimization.ui.connect.WifiHost
import com.xd.powersave.optimization.ui.connect.speed.SpeedEvent
import com.xd.powersave.optimization.ui.connect.speed.viewmodel.DSSpeedViewModel
import com.xd.powersave.optimization.util.HandFlagValue
import com.xd.powersave.optimization.util.PrefsUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Screens of the WiFi tab's tools, started as the tab starts them (connected to "Home") or by their Intent. */
abstract class WifiToolTest : WifiHost() {

    /**
     * Runs the activity through setup() (create, start, resume and the rest of the visible
     * lifecycle) and then idle(), so anything the screen posts while starting has run before a
     * test asserts; without an Intent argument the screen is opened by its class alone.
     */
    protected fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /**
     * Taking the next started Intent also removes it from the queue, so a second call returns the
     * one after it.
     */
    protected fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // Checking the class name first makes a wrong destination fail as an assertion instead of
        // opening the wrong screen.
        assertEquals(type.name, intent.component!!.className)
        return open(type, intent)
    }

    /** Taps the tool [entry] on the WiFi tab while connected to "Home" and opens what it starts. */
    protected fun <T : Activity> fromWifiTab(entry: Int, type: Class<T>): T {
        // Location permission, a connection to "Home" and a scan listing one WPA2 network of that
        // name are all set before the tab opens, so it starts in the connected state.
        grantLocation()
        connectedTo("Home")
        shadowOf(wm).setScanResults(listOf(scan("Home", "[WPA2-PSK-CCMP][ESS]")))
        val tab = openWifiTab()
        // Two seconds of idleFor give the tab's delayed work time to run before the entry is
        // checked; the assertion makes a hidden entry fail here rather than as a click that starts
        // nothing.
        idleFor(2000)
        assertTrue(tab.shown(entry))
        tab.findViewById<View>(entry).performClick()
        // The tool is started from main, so its Intent is taken from main's queue.
        return next(main, type)
    }
}

/** The net speed test against the API stand-in, its finish screen, the history with delete and the safety check. */
class NetSpeedTest : WifiToolTest() {

    /** Taps 开始测速 and returns the events the screen's view model sends. */
    private fun startTest(screen: NetSpeedActivityDS): List<SpeedEvent> {
        screen.findViewById<View>(R.id.tv_start).performClick()
        val events = mutableListOf<SpeedEvent>()
        // observeForever keeps the observer active without a lifecycle owner, and it stays
        // registered for the screen's lifetime; because LiveData hands a new observer the value it
        // holds when observing starts, a value set by the click itself is still recorded first.
        ViewModelProviders.of(screen).get(DSSpeedViewModel::class.java).speedLiveData.observeForever { events += it }
        return events
    }

    /** Waits for the test's thread, then lets the screen run to the finish (500 ms after status 6). */
    private fun runToEnd() {
        // Joins each live thread named "speed-test" for up to 20 s; if that thread has not been
        // created yet or has already ended, nothing is waited for and the idle step alone must
        // cover the run.
        Thread.getAllStackTraces().keys.filter { it.name == "speed-test" }.forEach { it.join(20_000) }
        // Four seconds of idleFor let the events the thread posted, and the finish step after
        // status 6, run on the main looper.
        idleFor(4_000)
    }

    /**
     * Reads the record the finish screen would get, as the "netspeetbean" Serializable extra of
     * the next started Intent; it is null when no screen was started, and reading it consumes that
     * Intent.
     */
    private fun record(screen: Activity) =
        shadowOf(screen).nextStartedActivity?.getSerializableExtra("netspeetbean") as NetSpeedRecord?

    private fun mbps(bytesPerSecond: Long) = String.format(Locale.US, "%.2f", bytesPerSecond / 1048576.0)

    @Test
    fun speedTestMeasuresTheServerAndSavesTheRecord() {
        ApiStandIn.start()
        val screen = fromWifiTab(R.id.ll_net_speed, NetSpeedActivityDS::class.java)
        val start = screen.findViewById<TextView>(R.id.tv_start)
        val events = startTest(screen)
        assertEquals("测速中...", start.text.toString())
        runToEnd()

        // Expected order: status 3 first, status 6 last and only status 5 in between, with at
        // least one status 5; the statuses appear in the failure message.
        val statuses = events.map { it.status }
        assertEquals(3, statuses.first())
        assertEquals(6, statuses.last())
        assertTrue(statuses.toString(), statuses.size > 2 && statuses.subList(1, statuses.size - 1).all { it == 5 })
        assertTrue(events.first().value > 0)
        val result = record(screen)!!
        assertEquals("测速完成", ShadowToast.getTextOfLatestToast())
        assertEquals("Home", result.wifiName)
        // nds keeps the first event's value through toString(). upSpeed is the last status-5 value
        // in MiB/s with two decimals, as mbps formats it; for example, 3145728 bytes per second
        // gives "3.00".
        assertEquals(events.first().value.toString(), result.nds)
        assertEquals(mbps(events.last { it.status == 5 }.value), result.upSpeed)
        assertTrue(result.upSpeed!!.toDouble() > 0)
        // single() fails on zero or on several entries, so one run must add exactly one history
        // record.
        assertEquals(result.upSpeed, NetSpeedHistory.getHistory().single().upSpeed)
        // The start label comes back once the run has ended.
        assertEquals("开始测速", start.text.toString())
    }

    @Test
    fun unreachableServerShowsZeroRoundTripInAnyLanguageAndCanRunAgain() {
        val closedPort = ServerSocket(0).use { it.localPort }
        val locale = Locale.getDefault()
        System.setProperty("speedtest.url", "http://127.0.0.1:$closedPort/")
        // German formats decimals with a comma, so the "0.00" expected below shows that the speeds
        // are formatted independently of the default locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            val screen = open(NetSpeedActivityDS::class.java)
            val events = startTest(screen)
            runToEnd()
            // Even with the connection refused, the run sends statuses 3, 5 and 6 once each, and
            // the record holds zeros.
            assertEquals(listOf(3, 5, 6), events.map { it.status })
            val result = record(screen)!!
            assertEquals("0.00", result.nds)
            assertEquals("0.00", result.upSpeed)
            // A second test on the same screen ends with its own events only, saving one more record.
            assertEquals(listOf(3, 5, 6), startTest(screen).also { runToEnd() }.map { it.status })
            // Two completed runs leave two history records.
            assertEquals(2, NetSpeedHistory.getHistory().size)
        } finally {
            // Restoring the property and the locale in finally keeps later tests from inheriting
            // them when an assertion fails.
            System.clearProperty("speedtest.url")
            Locale.setDefault(locale)
        }
    }

    @Test
    fun backCancelsTheRunningTest() {
        ApiStandIn.start()
        val screen = open(NetSpeedActivityDS::class.java)
        val events = startTest(screen)
        // Back is tapped right after the start, before the test waits for the thread.
        screen.findViewById<View>(R.id.iv_back).performClick()
        runToEnd()
        // After the thread and the looper have had their full time, the cancelled run must leave
        // no event, no finish screen and no saved record.
        assertTrue(events.isEmpty())
        assertTrue(screen.isFinishing)
        assertNull(record(screen))
        assertTrue(NetSpeedHistory.getHistory().isEmpty())
    }

    @Test
    fun historyShowsRowsAndDeletesThem() {
        // One record is added directly, so the history screen has exactly one row.
        NetSpeedHistory.addRecord(NetSpeedRecord().apply { createTime = "2024-05-01 10:00"; downSpeed = "12"; upSpeed = "3.45"; nds = "20" })
        // The history screen is reached from the speed test screen's history icon, by following
        // the Intent that tap starts.
        val history = next(open(NetSpeedActivityDS::class.java).apply { findViewById<View>(R.id.iv_history).performClick() },
            NetSpeedHistoryDSActivity::class.java)
        // getChildAt(0) is the first laid-out row; it holds the four fields in this order.
        val row = history.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0)
        assertEquals(
            listOf("2024-05-01 10:00", "12", "3.45", "20"),
            listOf(R.id.tv_createTime, R.id.tv_downSpeed, R.id.tv_upSpeed, R.id.tv_nds).map { row.findViewById<TextView>(it).text.toString() }
        )

        // Deleting goes through a confirmation dialog, and only its confirm button clears the
        // history.
        history.findViewById<View>(R.id.iv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        idle()
        assertTrue(NetSpeedHistory.getHistory().isEmpty())
        // With nothing left, the delete icon is hidden, and the adapter's data is empty as well as
        // the stored history.
        assertEquals(View.GONE, history.findViewById<View>(R.id.iv_delete).visibility)
        assertEquals(0, (history.findViewById<RecyclerView>(R.id.recycler_view).adapter as NetSpeedHistoryAdapter).data.size)
    }

    @Test
    fun historyKeepsTheNewestTwentyRecords() {
        // Records are added with createTime "1" to "21". The history lists the newest first and
        // drops the oldest beyond twenty, so "21" down to "2" remain and "1" is gone.
        for (i in 1..21) NetSpeedHistory.addRecord(NetSpeedRecord().apply { createTime = "$i" })
        assertEquals((21 downTo 2).map { "$it" }, NetSpeedHistory.getHistory().map { it.createTime })
    }

    @Test
    fun finishScreenShowsTheRecordAndOpensTheSafetyCheck() {
        val result = NetSpeedRecord().apply { wifiName = "Home"; downSpeed = "7"; upSpeed = "2.50"; nds = "15"; createTime = "2024-05-01 10:00"; deviceName = "Pixel" }
        // The record goes in under the same "netspeetbean" key the speed test screen puts on its
        // Intent.
        val intent = Intent(app, NetSpeedFinishDSActivity::class.java).putExtra("netspeetbean", result)
        val finish = open(NetSpeedFinishDSActivity::class.java, intent)
        assertEquals(
            listOf("Home", "7", "2.50", "15", "2024-05-01 10:00", "Pixel"),
            listOf(R.id.tv_wifi_name, R.id.tv_down_speed, R.id.tv_up_speed, R.id.tv_nds, R.id.tv_create_time, R.id.tv_device_model)
                .map { finish.findViewById<TextView>(it).text.toString() }
        )
        // The hand animation shows until the safety check has been opened once.
        assertEquals(View.VISIBLE, finish.findViewById<View>(R.id.lottie_hand).visibility)

        finish.findViewById<View>(R.id.tv_to_safe).performClick()
        next(finish, SafeSpeedActivityDS::class.java)
        // Opening the check stores HandFlagValue.getValue() under "safeHand". A new finish screen
        // built from the same Intent then hides the hand, so only the stored value differs between
        // the two openings.
        assertEquals(HandFlagValue.getValue(), PrefsUtil.getString("safeHand"))
        assertEquals(View.GONE, open(NetSpeedFinishDSActivity::class.java, intent).findViewById<View>(R.id.lottie_hand).visibility)
    }

    @Test
    fun safetyCheckMarksTheThreeStepsInTurn() {
        // The TestScheduler replaces the Rx computation scheduler before the screen schedules
        // anything, so its timers move only through advanceTimeBy and the steps can be checked at
        // exact times.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val check = fromWifiTab(R.id.ll_rubbing_net, SafeSpeedActivityDS::class.java)
            fun text(id: Int) = check.findViewById<TextView>(id).text.toString()
            val steps = listOf(R.id.tv_progress_name_1, R.id.tv_progress_name_2, R.id.tv_progress_name_3)
            check.findViewById<View>(R.id.tv_start).performClick()
            // After three seconds, the first step is done and the other two still wait, while the
            // button shows its running label.
            clock.advanceTimeBy(3, TimeUnit.SECONDS)
            idle()
            assertEquals(listOf("检测中", "安全", "待检查", "待检查"), listOf(text(R.id.tv_start)) + steps.map { text(it) })
            // A second tap during the check does not restart it; it only shows the in-progress
            // toast.
            check.findViewById<View>(R.id.tv_start).performClick()
            assertEquals("正在检测中...", ShadowToast.getTextOfLatestToast())

            // Four more seconds, seven in all, finish the other two steps; the button then offers
            // a new check, and the third step's done mark shows.
            clock.advanceTimeBy(4, TimeUnit.SECONDS)
            idle()
            assertEquals(listOf("再次检测", "安全", "安全", "安全"), listOf(text(R.id.tv_start)) + steps.map { text(it) })
            assertEquals(View.VISIBLE, check.findViewById<View>(R.id.iv_progress_complate_3).visibility)
        } finally {
            // reset() removes the handler, so other tests get the real schedulers again.
            RxJavaPlugins.reset()
        }
    }
}
