package com.xd.powersave.optimization.ui.clean.scan

import java.util.Locale

/**
 * Text forms of sizes. Both use a dot as the decimal mark whatever the locale, so the number texts
 * can be parsed back by the animated counters.
 */
object SizeFormatter {

    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    /**
     * The number with two decimals, e.g. 52.375 gives "52.38".
     */
    @JvmStatic
    fun formatNumber(value: Double): String = String.format(Locale.US, "%.2f", value)

    /**
     * A byte count in the largest unit that keeps it at 1 or more, e.g. 12582912.0 gives "12.00MB".
     */
    @JvmStatic
    fun formatSize(bytes: Double): String {
        var size = bytes
        var unit = 0
        while (size >= 1024 && unit < UNITS.size - 1) {
            size /= 1024
            unit++
        }
        return formatNumber(size) + UNITS[unit]
    }
}
