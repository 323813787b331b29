package com.xd.powersave.optimization.util

import java.math.BigDecimal
import java.math.RoundingMode

object MathUtils {

    /** Rounds half up to scale decimal places, e.g. round(1.25, 1) = 1.3. */
    fun round(value: Double, scale: Int): Double =
        BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toDouble()
}
