/*
 * Scans for nearby Wi-Fi networks and gives the observer a deduplicated, sorted list of DSWfInfo
 * entries. scanWifi is the entry point: it caches the WifiManager, stores the observer, checks
 * that Wi-Fi is on and, from Android M, that location permissions are granted, then calls
 * performScan. performScan filters the manager's scan results through removeDuplicates, and
 * buildWifiList turns the rest into entries. Because this is a singleton, the manager, observer
 * and list are shared by all callers, and each scanWifi call replaces the observer.
 */
package com.xd.powersave.optimization.ui.connect.wificore

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import com.xd.powersave.optimization.app.KSDMyApplication
import java.util.ArrayList
import java.util.Collections

object WifiScanner {
    private var wifiManager: WifiManager? = null
    /**
     * The observer receives this list itself, so a later scan clears and refills the same list the
     * observer already holds.
     */
    private val wifiList: MutableList<DSWfInfo> = ArrayList()
    private var observer: WifiScanObserver? = null

    /**
     * 扫描wifi
     */
    fun scanWifi(context: Context, observer: WifiScanObserver) {
        this.observer = observer
        if (wifiManager == null) {
            wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        }
        val manager = wifiManager!!
        if (manager.isWifiEnabled) {
            this.observer!!.onWifiEnabled(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 检查所需的AndroidManifest权限列表
                if (hasPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    // On Android O and later the location check runs only while no list has been
                    // built yet. Once wifiList has entries, scanning goes ahead without it.
                    if (wifiList.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (!LocationUtil.isLocationAvailable()) {
                            this.observer!!.requestLocationPermission()
                        } else {
                            performScan()
                        }
                    } else {
                        performScan()
                    }
                } else {
                    this.observer!!.onPermissionDenied()
                }
            } else {
                performScan()
            }
        } else {
            observer.onWifiEnabled(false)
        }
    }

    /**
     * 判断权限
     * Check whether the required permissions are all granted or not.
     */
    fun hasPermissions(vararg permissions: String?): Boolean {
        // An empty argument list returns true, and a null entry throws at element!!.
        for (element in permissions) {
            if (!isPermissionGranted(element!!)) {
                return false
            }
        }
        return true
    }
    private fun isPermissionGranted(permission: String): Boolean {
        // Below Android M every permission counts as granted. Otherwise the check uses the
        // application context, not the caller's.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            KSDMyApplication.CONTEXT,
            permission
        )
    }

    /**
     * 扫描wifi
     */
    private fun performScan() {
        val manager: WifiManager = wifiManager!!
        manager.startScan()

        val scanResults = manager.scanResults
        val refresh = removeDuplicates(scanResults)
        Log.e("wifi list ", "refresh = $refresh")
        // With no usable results the observer gets a new empty list, and wifiList keeps its
        // previous contents.
        if (refresh.isEmpty()) {
            observer!!.onScanResults(ArrayList())
        } else {
            buildWifiList(refresh)
            observer!!.onScanResults(wifiList)
        }
    }

    /**
     * 设置wifi扫描结果
     */
    private fun buildWifiList(scanResults: List<ScanResult>) {
        val wifiList: MutableList<DSWfInfo> = ArrayList()
        //已连接的wifi
        val manager = wifiManager!!
        val connectionInfo: WifiInfo? = manager.connectionInfo
        for (result in scanResults) {
            val wifiInfo = DSWfInfo()
            wifiInfo.ssid = result.SSID
            wifiInfo.state = "无效字段"
            val capabilities: String = result.capabilities
            wifiInfo.capabilities = capabilities
            // Both come from the same RSSI: level is a bucket in 0..4 and rank a finer one in
            // 0..99.
            wifiInfo.level = WifiManager.calculateSignalLevel(result.level, 5)
            wifiInfo.rank = WifiManager.calculateSignalLevel(result.level, 100)
            // networkId stores the channel frequency in MHz, not a configured network id.
            wifiInfo.networkId = result.frequency
            wifiInfo.scanResult = result
            val builder = StringBuilder()
            // WPA is checked first and only in two spellings. For example, "[WPA2-PSK-CCMP][ESS]"
            // contains "WPA" and is labelled WPA/WPA2, while "[ESS]" falls through to open.
            if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                // bssid and macAddress carry display text here, and the real BSSID goes into
                // summary below.
                wifiInfo.bssid = "需要密码的WIFI"
                builder.append("WPA/WPA2")
            } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                wifiInfo.bssid = "需要密码的WIFI"
                builder.append("WEP")
            } else {
                wifiInfo.bssid = "无需密码的WIFI"
                builder.append("开放WIFI")
            }
            wifiInfo.connected = true
            wifiInfo.macAddress = builder.toString()
            wifiList.add(wifiInfo)

//            是否已经连接
            if (connectionInfo != null
                && result.SSID == WifiUtil.stripQuotes(connectionInfo.ssid)
                && connectionInfo.supplicantState == SupplicantState.COMPLETED
            ) {
                // An entry is active only when its SSID equals the quote-stripped connected SSID
                // and the supplicant state is COMPLETED.
                wifiInfo.isActive = true
            } else {
                wifiInfo.isActive = false
            }

            wifiInfo.summary = result.BSSID

            // 排列wifi
            Collections.sort(wifiList)
        }

        // The shared list is swapped only after the new list is fully built and sorted.
        this.wifiList.clear()
        this.wifiList.addAll(wifiList)

    }

    /**
     * Keeps the first result for each non-empty SSID in scan order and drops empty-SSID entries.
     * For example, SSIDs A, B, A and empty give A, B.
     */
    fun removeDuplicates(scanResults: List<ScanResult>): List<ScanResult> {
        val uniqueResults: MutableList<ScanResult> = ArrayList()
        for (res in scanResults) {
            if (!TextUtils.isEmpty(res.SSID)) {
                val name: String = res.SSID
                if (!containsSsid(uniqueResults, name)) {
                    uniqueResults.add(res)
                }
            }
        }
        return uniqueResults
    }

    fun containsSsid(results: List<ScanResult>, name: String): Boolean {
        for (res in results) {
            if (!TextUtils.isEmpty(res.SSID) && res.SSID == name) {
                return true
            }
        }
        return false
    }

}
