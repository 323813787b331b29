package com.xd.powersave.optimization.util

import java.util.Locale

object FileUtil {

    /** A byte count in B, KB, MB or GB (1024 steps) with two decimals, e.g. 1536 -> "1.50KB". */
    fun formatSize(size: Long): String {
        if (size < 1024) {
            return "${size}B"
        }
        var value = size.toDouble()
        var unit = "B"
        for (next in arrayOf("KB", "MB", "GB")) {
            if (value < 1024) break
            value /= 1024
            unit = next
        }
        return String.format(Locale.US, "%.2f%s", value, unit)
    }
}
