package com.xd.powersave.optimization.ui.connect.speed

import java.util.Locale

object SpeedFormatUtil {

    class SpeedValue(val value: Double)

    /** A speed in bytes per second as MB/s (1 MB = 1024 × 1024 bytes), the unit the speed views show. */
    fun toMbPerSecond(bytesPerSecond: Long): SpeedValue = SpeedValue(bytesPerSecond / (1024.0 * 1024.0))

    /** Two decimals with a dot, whatever the device's language, e.g. 1.5 gives "1.50". */
    fun formatDouble(value: Double): String = String.format(Locale.US, "%.2f", value)
}
