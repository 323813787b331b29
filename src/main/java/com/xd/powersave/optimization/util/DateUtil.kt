package com.xd.powersave.optimization.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /** The date in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm". */
    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
