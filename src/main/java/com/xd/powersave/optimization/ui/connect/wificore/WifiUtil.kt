/*
 * Reads the current Wi-Fi state: the connected SSID without quotes, the connected Wi-Fi
 * NetworkInfo, and an integer IPv4 address as dotted text. getCurrentSsid builds on stripQuotes
 * and getActiveNetworkInfo, and returns an empty string instead of throwing.
 */
package com.xd.powersave.optimization.ui.connect.wificore

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import com.xd.powersave.optimization.app.KSDMyApplication

object WifiUtil {

    fun stripQuotes(ssid: String?): String {
        if (ssid == null) return ""
        // Quotes are removed only when both ends have one, so Cafe in quotes becomes Cafe, while
        // an unquoted Cafe stays as it is.
        return if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid.substring(1, ssid.length - 1)
        } else {
            ssid
        }
    }


    fun getCurrentSsid(): String {
        try {
            val wifiManager = KSDMyApplication.CONTEXT.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val networkInfo = getActiveNetworkInfo()
            // The WifiManager SSID is preferred, and NetworkInfo extraInfo is used only when that
            // SSID is null or empty. Any exception, including a failed cast, leads to the empty
            // string below.
            if ((wifiInfo != null) && !TextUtils.isEmpty(wifiInfo.ssid)) {
                return stripQuotes(wifiInfo.ssid)
            } else if ((networkInfo != null) && (!TextUtils.isEmpty(networkInfo.extraInfo))) {
                return stripQuotes(networkInfo.extraInfo)
            }
        } catch (e: Exception) {
        }
        return ""
    }

    // Returns the connected Wi-Fi network info, or null if none is connected
    fun getActiveNetworkInfo(): NetworkInfo? {
        // Older releases query the Wi-Fi type directly. Newer ones scan all networks and return
        // the first Wi-Fi network in CONNECTED state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val cm = (KSDMyApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            val networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if ((networkInfo != null) && (networkInfo.detailedState == NetworkInfo.DetailedState.CONNECTED)) {
                return networkInfo
            }
        } else {
            val cm = ((KSDMyApplication.CONTEXT).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            var networkInfo: NetworkInfo?
            for (network in cm.allNetworks) {
                networkInfo = cm.getNetworkInfo(network)
                if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI
                    && networkInfo.detailedState == NetworkInfo.DetailedState.CONNECTED) {
                    return networkInfo
                }
            }
        }
        return null
    }

    fun formatIpAddress(ipAddress: Int): String {
        // The low byte is the first octet, so 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF
        // after each shift keeps every octet in 0..255, even when the top bit is set.
        return (ipAddress and 0xFF).toString() + "." + (ipAddress shr 8 and 0xFF) + "." + (ipAddress shr 16 and 0xFF) + "." + (ipAddress shr 24 and 0xFF)
    }
}
