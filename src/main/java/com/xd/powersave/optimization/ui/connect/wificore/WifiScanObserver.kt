package com.xd.powersave.optimization.ui.connect.wificore

/**
 * What WifiScanner reports to its caller during one scanWifi call.
 */
interface WifiScanObserver {

    /** WiFi is on (true) or off (false). */
    fun onWifiEnabled(enable: Boolean)

    /** Location services are off, so the system returns no scan results (Android 8 and up). */
    fun requestLocationPermission()

    /** The location permission needed for scanning is not granted. */
    fun onPermissionDenied()

    /** The deduplicated, sorted scan results; an empty list when nothing was found. */
    fun onScanResults(list: List<DSWfInfo>?)
}
