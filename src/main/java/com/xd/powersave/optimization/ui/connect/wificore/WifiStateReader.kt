/*
 * Builds a WifiConnectionState from the active network and the current SSID. It reports connected
 * only when the active network is CONNECTED, and it cleans up the SSID or replaces it with a
 * label.
 */
package com.xd.powersave.optimization.ui.connect.wificore

import android.net.NetworkInfo
import android.os.Build

object WifiStateReader {

    fun readConnectionState(): WifiConnectionState {

        val ret = WifiConnectionState()

        // 激活网络 | 为空
        val networkInfo: NetworkInfo? = WifiUtil.getActiveNetworkInfo()
        if (networkInfo != null && networkInfo.detailedState == NetworkInfo.DetailedState.CONNECTED) {

            ret.connected = true
            ret.detailedState = NetworkInfo.DetailedState.CONNECTED
            ret.networkInfo = networkInfo

            // 获取SSID的连接时
            val ssid: String? = WifiUtil.getCurrentSsid()
            if (!ssid.isNullOrEmpty()) {
                // An SSID containing "unknown ssid" is stored as that label. On Android O and
                // later with location off, locationNeeded is set too.
                if (!ssid.contains("unknown ssid")) {
                    ret.ssid = WifiUtil.stripQuotes(ssid)
                } else {
                    ret.ssid = "unknown ssid"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !LocationUtil.isLocationAvailable()) {
                        ret.locationNeeded = true
                    }
                }
            } else {
                // A missing (empty) SSID gets a placeholder label instead.
                ret.ssid = "未知WiFi"
            }
            ret.complete = false
        } else {
            // Any other state, including no active network, is reported as DISCONNECTED with no
            // network info.
            ret.connected = false
            ret.detailedState = NetworkInfo.DetailedState.DISCONNECTED
            ret.networkInfo = null
        }
        return ret
    }
}
