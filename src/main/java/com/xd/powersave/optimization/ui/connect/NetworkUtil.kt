/*
 * Reports whether the app context has an active network that can carry traffic. On API 23 and up
 * it checks the capabilities of the active network for Wi-Fi, cellular or ethernet transport.
 * Older versions only accept the Wi-Fi or mobile types. Both branches return false when the
 * service or the active network is missing.
 */
package com.xd.powersave.optimization.ui.connect

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.xd.powersave.optimization.app.KSDMyApplication

/**
 * desc   : 网络相关工具类
 */
object NetworkUtil {
    fun isNetworkConnected(): Boolean {
        val connectivityManager =
            KSDMyApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager?.let {
                val network = it.activeNetwork
                val networkCapabilities = it.getNetworkCapabilities(network)
                // With no active network the capabilities are null, and comparing to true turns
                // that into false. A network with none of these three transports also gives false.
                return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                        networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                        networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
            }

            return false
        } else {
            connectivityManager?.let {
                val networkInfo = it.activeNetworkInfo
                // Ethernet is not counted on this branch, so an active network of ethernet type
                // returns false here.
                return (@Suppress("DEPRECATION")
                networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI ||
                        @Suppress("DEPRECATION")
                        networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_MOBILE)
            }
            return false
        }
    }
}
