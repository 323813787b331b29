package com.xd.powersave.optimization.ui.clean.scan

import com.xd.powersave.optimization.util.FileUtil
import java.util.Locale

/**
 * Text forms of sizes. Both use a dot as the decimal mark whatever the locale, so the number texts
 * can be parsed back by the animated counters.
 */
object SizeFormatter {

    /**
     * The number with two decimals, e.g. 52.375 gives "52.38".
     */
    fun formatNumber(value: Double): String = String.format(Locale.US, "%.2f", value)

    /**
     * A byte count as FileUtil shows sizes, e.g. 12582912.0 gives "12.00MB".
     */
    fun formatSize(bytes: Double): String = FileUtil.formatSize(bytes.toLong())
}
