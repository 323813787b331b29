/*
 * Robolectric tests of the WiFi tab as MainActivity opens it, with WifiHost simulating the system
 * side. Before each test, WifiHost clears WifiScanner's WifiManager and cached list through
 * reflection, sets WifiConnector's manager to this run's one, turns location services on and
 * initialises SoulPermission. Tests then grant location, set scan results or a simulated
 * connection, open the tab, let its 2-second refresh run with idleFor, and drive rows and dialogs.
 * Connection outcomes arrive as broadcasts that the test sends itself, and the static signal level
 * is reset after each test.
 */
package com.xd.powersave.optimization.ui.connect

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qw.soul.permission.SoulPermission
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.host.AppTest
import com.xd.powersave.optimization.ui.MainActivity
import com.xd.powersave.optimization.ui.connect.wificore.WifiConnector
import com.xd.powersave.optimization.ui.connect.wificore.WifiScanner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiManager

/** The system side of the WiFi tab (GAPS part 2 §7.2) and the tab opened as MainActivity opens it. */
abstract class WifiHost : AppTest() {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up on each access, so it always belongs to the current application.
     */
    protected val wm get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * Set by openWifiTab, so tests that read main must open the tab first.
     */
    protected lateinit var main: Activity

    @Before
    fun resetWifiSingletons() {
        // WifiScanner and WifiConnector keep the first application's WifiManager for the process.
        WifiScanner::class.java.getDeclaredField("wifiManager").apply { isAccessible = true }.set(null, null)
        (WifiScanner::class.java.getDeclaredField("wifiList").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        // set(null, …) above writes static fields, while WifiConnector's field belongs to its
        // instance, which is given this run's WifiManager.
        WifiConnector::class.java.getDeclaredField("wifiManager").apply { isAccessible = true }.set(WifiConnector.instance, wm)
        // Location services start on, and tests that need them off switch them off afterwards.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        SoulPermission.init(app) // the manifest provider's part; Robolectric installs no providers
    }

    /**
     * The signal level is static in the shadow, so 0.5f from one test would otherwise carry into
     * the next.
     */
    @After
    fun resetSignal() = ShadowWifiManager.setSignalLevelInPercent(1f)

    protected fun grantLocation() =
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * The BSSID ends in the SSID's length, so names of equal length, such as Cafe and Home, share
     * one; level is -50 dBm on 2412 MHz.
     */
    protected fun scan(ssid: String, caps: String) = ScanResult().apply {
        SSID = ssid; BSSID = "02:00:00:00:00:0${ssid.length}"; capabilities = caps; level = -50; frequency = 2412
    }

    /** Connected to [ssid] as the system reports it: WifiInfo plus a connected WiFi NetworkInfo. */
    protected fun connectedTo(ssid: String) {
        // Sets the COMPLETED supplicant state and a 72 Mbps link speed; the detail screen shows
        // the speed as 72Mbps.
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID(ssid); shadowOf(it).setSupplicantState(SupplicantState.COMPLETED); shadowOf(it).setLinkSpeed(72)
        })
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(wifiInfo(NetworkInfo.DetailedState.CONNECTED))
    }

    /**
     * Only CONNECTED maps to State.CONNECTED, and every other detailed state gives DISCONNECTED,
     * with TYPE_WIFI, subtype 0 and available set.
     */
    protected fun wifiInfo(state: NetworkInfo.DetailedState): NetworkInfo = ShadowNetworkInfo.newInstance(
        state, ConnectivityManager.TYPE_WIFI, 0, true,
        if (state == NetworkInfo.DetailedState.CONNECTED) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
    )

    /** Starts MainActivity and taps the WiFi tab; returns the tab's view. */
    protected fun openWifiTab(): View {
        // ll_three is tapped as the WiFi tab, and first throws if no NewWiFiFragmentDS is
        // attached.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_three).performClick()
        idle()
        return (main as MainActivity).supportFragmentManager.fragments.first { it is NewWiFiFragmentDS }.requireView()
    }

    protected fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    protected fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The list row showing [ssid]. */
    protected fun View.row(ssid: String): View {
        val rv = findViewById<RecyclerView>(R.id.rv_wifi_list)
        // Measures and lays out at 1080 by 4000 pixels so that rows exist as children; first
        // throws when no laid-out row shows ssid.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.text(R.id.tv_item_wifi_name) == ssid }
    }

    protected fun latestDialog() = ShadowDialog.getLatestDialog()
}

class WifiTabTest : WifiHost() {

    @Test
    fun leavingBeforeTheScheduledRefreshIsSafe() {
        // The controller is kept so the test can run the activity down to destroy.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.ll_three).performClick()
        idle() // WiFi is on, so the tab refreshes its list in 2 s
        controller.pause().stop().destroy()
        // Runs the pending refresh after destroy, and the test passes if nothing throws.
        idleFor(2000)
    }

    @Test
    fun wifiOffThenOnShowsTheList() {
        grantLocation()
        // With WiFi off, the tab shows the closed panel whatever the scan results are.
        wm.isWifiEnabled = false
        shadowOf(wm).setScanResults(listOf(scan("Cafe", "[WPA2-PSK-CCMP][ESS]")))
        val tab = openWifiTab()
        assertTrue(tab.shown(R.id.ll_wifi_no_open))
        assertEquals("WiFi已关闭", tab.text(R.id.tv_wifi_status))

        tab.findViewById<View>(R.id.tv_wifi_open).performClick()
        assertTrue(wm.isWifiEnabled)
        // The tab reacts to this state broadcast, which the test sends itself after the tap.
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        idleFor(2000)
        assertFalse(tab.shown(R.id.ll_wifi_no_open))
        assertTrue(tab.shown(R.id.ll_wifi_list))
        assertEquals("WiFi未连接", tab.text(R.id.tv_wifi_status))
        // Nothing is connected, so the row offers to connect.
        assertEquals("连接", tab.row("Cafe").text(R.id.tv_switch))
    }

    @Test
    fun locationPermissionThenUnknownWifiDetail() {
        connectedTo("<unknown ssid>")
        // An unknown SSID with no location permission gives the location panel instead of the
        // list.
        shadowOf(wm).setScanResults(emptyList())
        val tab = openWifiTab()
        idleFor(2000)
        assertTrue(tab.shown(R.id.ll_wifi_no_loca))
        assertFalse(tab.shown(R.id.ll_wifi_list))

        tab.findViewById<View>(R.id.tv_wifi_loca).performClick()
        // The user allows what the app asks for.
        val asked = shadowOf(main).lastRequestedPermission
        // An IntArray of zeros answers every permission as PERMISSION_GRANTED, which is 0.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // After the grant, the 2-second refresh shows the signal panel and the connected state.
        idleFor(2000)
        assertFalse(tab.shown(R.id.ll_wifi_no_loca))
        assertTrue(tab.shown(R.id.ll_xh))
        assertEquals("已连接", tab.text(R.id.tv_wifi_status))

        tab.findViewById<View>(R.id.ll_xh).performClick()
        val detail = Robolectric.buildActivity(WfDetailActivityDS::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The brackets are dropped in the detail too.
        assertEquals("unknown ssid", detail.findViewById<TextView>(R.id.tv_wifi_name).text)
        assertEquals("99%", detail.findViewById<TextView>(R.id.tv_wifi_strength).text)
    }

    @Test
    fun locationServicesOffShowsGpsGuide() {
        grantLocation()
        // Turned off after setup switched it on, so the tab shows the GPS guide dialog.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        openWifiTab()
        val guide = latestDialog()
        assertTrue(guide.isShowing)
        guide.findViewById<View>(R.id.tv_open_gps).performClick()
        // The settings intent is looked for on the application, not on main.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertFalse(guide.isShowing)
    }

    @Test
    fun scanListPutsTheConnectedNetworkFirst() {
        grantLocation()
        connectedTo("Home")
        ShadowWifiManager.setSignalLevelInPercent(0.5f)
        // Cafe appears twice, and Home, the connected network, comes second; the list keeps one
        // row per SSID with Home first.
        shadowOf(wm).setScanResults(listOf(scan("Cafe", "[WPA2-PSK-CCMP][ESS]"), scan("Home", "[WEP][ESS]"), scan("Cafe", "[ESS]")))
        val tab = openWifiTab()
        idleFor(2000)
        val adapter = tab.findViewById<RecyclerView>(R.id.rv_wifi_list).adapter as DSWifiAdapter
        assertEquals(listOf("Home", "Cafe"), adapter.data.map { it.ssid })
        // With a signal percent of 0.5, the connected row gets level 2 and rank 49.
        assertEquals(listOf(2, 49), adapter.data[0].let { listOf(it.level, it.rank) })
        assertEquals("Home", tab.text(R.id.tv_wifi_name))
        assertEquals("断开", tab.row("Home").text(R.id.tv_switch))
        assertEquals("连接", tab.row("Cafe").text(R.id.tv_switch))
    }

    @Test
    fun connectWithPasswordOfAtLeastEightCharacters() {
        grantLocation()
        shadowOf(wm).setScanResults(listOf(scan("Cafe", "[WPA2-PSK-CCMP][ESS]")))
        val tab = openWifiTab()
        idleFor(2000)
        tab.row("Cafe").findViewById<View>(R.id.tv_switch).performClick()
        val dialog = latestDialog() as WifiConnectDialog
        assertEquals("Cafe", dialog.findViewById<TextView>(R.id.tv_title).text)
        // Seven characters are refused with a toast, the dialog stays and nothing is saved, while
        // eight are accepted.
        dialog.findViewById<TextView>(R.id.et_pwd).text = "1234567"
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("请至少输入8位有效密码", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertTrue(wm.configuredNetworks.isEmpty())

        dialog.findViewById<TextView>(R.id.et_pwd).text = "12345678"
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertFalse(dialog.isShowing)
        val config = wm.configuredNetworks.single()
        assertEquals("\"Cafe\"", config.SSID)
        assertEquals("\"12345678\"", config.preSharedKey)
        // The network enabled last is the one just added.
        assertEquals(config.networkId, shadowOf(wm).lastEnabledNetwork.first)
        assertTrue(latestDialog() is LoadingDialog && latestDialog().isShowing)

        connectedTo("Cafe")
        // The connected broadcast brings the success toast; two seconds later the loading dialog
        // is gone and the row offers to disconnect.
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiInfo(NetworkInfo.DetailedState.CONNECTED)))
        idle()
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
        idleFor(2000)
        assertFalse(latestDialog().isShowing)
        assertEquals("断开", tab.row("Cafe").text(R.id.tv_switch))
    }

    @Test
    fun savedNetworkConnectsWithoutPassword() {
        grantLocation()
        // A saved network is joined directly: the tap shows loading, no password dialog, and adds
        // no second configuration.
        val id = wm.addNetwork(WifiConfiguration().apply { SSID = "\"Cafe\""; preSharedKey = "\"saved-key\"" })
        shadowOf(wm).setScanResults(listOf(scan("Cafe", "[WPA2-PSK-CCMP][ESS]")))
        val tab = openWifiTab()
        idleFor(2000)
        tab.row("Cafe").findViewById<View>(R.id.tv_switch).performClick()
        assertTrue(latestDialog() is LoadingDialog)
        assertEquals(id, shadowOf(wm).lastEnabledNetwork.first)
        assertEquals(1, wm.configuredNetworks.size)
        idleFor(10000) // no answer from the system
        // Ten seconds without a broadcast end in the failure toast and a hidden dialog.
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast())
        assertFalse(latestDialog().isShowing)
    }

    @Test
    fun connectedNetworkAsksToOpenSystemSettings() {
        grantLocation()
        connectedTo("Home")
        shadowOf(wm).setScanResults(listOf(scan("Home", "[WPA2-PSK-CCMP][ESS]")))
        val tab = openWifiTab()
        idleFor(2000)
        // The connected row's switch asks to leave for system WiFi settings, which main starts
        // once the user confirms.
        tab.row("Home").findViewById<View>(R.id.tv_switch).performClick()
        val prompt = latestDialog()
        assertTrue(prompt is WifiConnectedDialog)
        prompt.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun rowOpensDetailOfThatNetwork() {
        grantLocation()
        connectedTo("Home")
        shadowOf(wm).setScanResults(listOf(scan("Home", "[WPA2-PSK-CCMP][ESS]"), scan("Cafe", "[WEP][ESS]")))
        val tab = openWifiTab()
        idleFor(2000)
        // Tapping the row body, not its switch, starts the detail screen for that network.
        tab.row("Home").performClick()
        val home = Robolectric.buildActivity(WfDetailActivityDS::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("Home", home.findViewById<TextView>(R.id.tv_wifi_name).text)
        assertEquals("WPA/WPA2", home.findViewById<TextView>(R.id.tv_wifi_encryption_type).text)
        assertEquals("72Mbps", home.findViewById<TextView>(R.id.tv_wifi_most_speed).text)
        assertEquals("断开连接", home.findViewById<TextView>(R.id.tv_connect_or_disconnect).text)
        // Disconnecting from the detail shows the same settings prompt as the list.
        home.findViewById<View>(R.id.tv_connect_or_disconnect).performClick()
        assertTrue(latestDialog() is WifiConnectedDialog)

        tab.row("Cafe").performClick()
        val cafe = Robolectric.buildActivity(WfDetailActivityDS::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("WEP", cafe.findViewById<TextView>(R.id.tv_wifi_encryption_type).text)
        // Cafe is not saved, so connecting from the detail asks for a password.
        cafe.findViewById<View>(R.id.tv_connect_or_disconnect).performClick()
        val dialog = latestDialog() as WifiConnectDialog
        dialog.findViewById<TextView>(R.id.et_pwd).text = "abcdefgh"
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // The button shows the connecting state until the broadcast, and success shows a toast and
        // finishes the detail.
        assertEquals("连接中...", cafe.findViewById<TextView>(R.id.tv_connect_or_disconnect).text)
        connectedTo("Cafe")
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiInfo(NetworkInfo.DetailedState.CONNECTED)))
        idle()
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
        assertTrue(cafe.isFinishing)
    }
}
