/*
 * Holds one snapshot of the current Wi-Fi connection, as filled in by WifiStateReader.
 */
package com.xd.powersave.optimization.ui.connect.wificore

import android.net.NetworkInfo

class WifiConnectionState {
    var connected = false
    var detailedState: NetworkInfo.DetailedState? = null
    var networkInfo: NetworkInfo? = null
    var ssid: String? = null
    var bssid: String? = null
    /**
     * Set by WifiStateReader when the SSID is unreadable and location is off on Android O or
     * later.
     */
    var locationNeeded = false
    var complete = false
    override fun toString(): String {
        // Leaves out locationNeeded and complete.
        val stringBuffer = StringBuffer()
            .append("isConnected : " + connected)
            .append(" detailedState : " + detailedState)
            .append(" wifiInfo : " + networkInfo)
            .append(" ssid : " + ssid)
            .append(" bssid : " + bssid)
        return stringBuffer.toString()
    }
}
