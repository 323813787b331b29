/*
 * Robolectric tests of the WiFi rules under the tab. They cover how a scan's capability string
 * picks the row label and the saved configuration, how WifiStateReader reports connected,
 * disconnected and hidden-name states, and how wrong passwords are handled from the list and from
 * the detail screen. They use WifiHost to set scan results and simulated connections and to open
 * the tab through MainActivity. Wrong passwords are simulated by broadcasting an authentication
 * error.
 */
package com.xd.powersave.optimization.ui.connect

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.connect.wificore.WifiConnector
import com.xd.powersave.optimization.ui.connect.wificore.WifiStateReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WifiRulesTest : WifiHost() {

    @Test
    fun capabilitiesDecideLabelAndConfiguration() {
        grantLocation()
        // Open and Free share one capability string, and only the password passed below differs.
        shadowOf(wm).setScanResults(listOf(scan("Wpa", "[WPA2-PSK-CCMP][ESS]"), scan("Wep", "[WEP][ESS]"), scan("Open", "[ESS]"), scan("Free", "[ESS]")))
        val tab = openWifiTab()
        // Items are keyed by SSID, and the security label is read from each item's macAddress
        // field.
        val list = (tab.findViewById<RecyclerView>(R.id.rv_wifi_list).adapter as DSWifiAdapter).data.associateBy { it.ssid }
        assertEquals(listOf("WPA/WPA2", "WEP", "开放WIFI"), listOf("Wpa", "Wep", "Open").map { list[it]!!.macAddress })

        // An open network may also be joined with no password at all.
        list.values.forEach { WifiConnector.instance.connectNetwork(it.ssid, it.capabilities, if (it.ssid == "Free") null else "secret12") }
        // WifiConfiguration keeps SSIDs in double quotes, so the keys are quoted.
        val saved = wm.configuredNetworks.associateBy { it.SSID }
        assertEquals("\"secret12\"", saved["\"Wpa\""]!!.preSharedKey)
        assertTrue(saved["\"Wpa\""]!!.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK])
        // A WEP network stores the password as key 0 with shared-key authentication.
        assertEquals("\"secret12\"", saved["\"Wep\""]!!.wepKeys[0])
        assertTrue(saved["\"Wep\""]!!.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.SHARED])
        assertTrue(saved["\"Open\""]!!.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE])
        // An open network that is given a password still stores no WEP key.
        assertNull(saved["\"Open\""]!!.wepKeys[0])
        assertTrue(saved["\"Free\""]!!.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE])
    }

    @Test
    fun connectionStateBranches() {
        // With no connection simulated yet, the reader reports not connected.
        assertFalse(WifiStateReader.readConnectionState().connected)

        connectedTo("Home")
        WifiStateReader.readConnectionState().let { assertTrue(it.connected); assertEquals("Home", it.ssid); assertFalse(it.locationNeeded) }

        // The system withholds the name while location services are off.
        connectedTo("<unknown ssid>")
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        // The angle brackets are dropped from the name, and the reader asks for location.
        WifiStateReader.readConnectionState().let { assertEquals("unknown ssid", it.ssid); assertTrue(it.locationNeeded) }
    }

    @Test
    fun wrongPasswordForgetsTheNetwork() {
        grantLocation()
        shadowOf(wm).setScanResults(listOf(scan("Cafe", "[WPA2-PSK-CCMP][ESS]")))
        val tab = openWifiTab()
        idleFor(2000)
        // The row's switch opens the password dialog for an unsaved network.
        tab.row("Cafe").findViewById<View>(R.id.tv_switch).performClick()
        (latestDialog() as WifiConnectDialog).apply {
            findViewById<TextView>(R.id.et_pwd).text = "wrongpass"
            findViewById<View>(R.id.tv_sure).performClick()
        }
        // After confirming, the latest dialog is the loading one.
        val loading = latestDialog()
        // The app treats an authentication error as a wrong password: it shows a toast, hides the
        // loading dialog, removes the saved network and asks for a password on the next tap.
        app.sendBroadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
        idle()
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(loading.isShowing)
        assertTrue(wm.configuredNetworks.isEmpty())
        tab.row("Cafe").findViewById<View>(R.id.tv_switch).performClick()
        assertTrue(latestDialog() is WifiConnectDialog)
    }

    @Test
    fun detailRejectedSavedNetworkLeadsToSettings() {
        grantLocation()
        // Saves Cafe with an old key before the scan lists it.
        wm.addNetwork(WifiConfiguration().apply { SSID = "\"Cafe\""; preSharedKey = "\"old-key1\"" })
        shadowOf(wm).setScanResults(listOf(scan("Cafe", "[WPA2-PSK-CCMP][ESS]")))
        openWifiTab().row("Cafe").performClick()
        // The row tap starts the detail screen, and the test builds it from that intent.
        val detail = Robolectric.buildActivity(WfDetailActivityDS::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val button = detail.findViewById<TextView>(R.id.tv_connect_or_disconnect)
        button.performClick()
        // The button is disabled while the connection attempt runs.
        assertFalse(button.isEnabled)
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiInfo(NetworkInfo.DetailedState.DISCONNECTED)))
        // A disconnect followed by an authentication error keeps the detail open and turns the
        // button into an offer to clear the record; that offer leads to system WiFi settings and
        // closes the detail.
        app.sendBroadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
        idle()
        assertFalse(detail.isFinishing)
        assertEquals("清除错误的WiFi记录", button.text)
        button.performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(detail).nextStartedActivity.action)
        assertTrue(detail.isFinishing)
    }
}
