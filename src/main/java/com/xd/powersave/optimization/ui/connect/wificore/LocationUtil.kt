package com.xd.powersave.optimization.ui.connect.wificore

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import com.xd.powersave.optimization.app.KSDMyApplication

object LocationUtil {

    /** True when the device's location services are switched on; WiFi scans need them from Android 8. */
    fun isLocationAvailable(): Boolean {
        val manager = KSDMyApplication.CONTEXT.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            ?: return false
        return LocationManagerCompat.isLocationEnabled(manager)
    }
}
