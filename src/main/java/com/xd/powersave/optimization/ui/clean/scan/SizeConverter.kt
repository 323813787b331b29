package com.xd.powersave.optimization.ui.clean.scan

/**
 * Converts a size to the next larger unit: convert(bytes, 1024.0) gives KB, and applying it again
 * gives MB.
 */
object SizeConverter {

    fun convert(value: Double, unit: Double): Double = value / unit
}
