package com.xd.powersave.optimization.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The charging record behind the charging-history calendar: per day of the current month, the last
 * battery level seen on the charging screen, kept in PrefsUtil as "yyyy-MM-dd=percent" entries.
 */
object BatteryHistory {

    private const val KEY = "battery_history"

    /** The days of the current month (1..31) that have a record, in order. */
    fun getDays(): List<Int> {
        val month = SimpleDateFormat("yyyy-MM-", Locale.US).format(Date())
        return entries().keys.filter { it.startsWith(month) }.map { it.substring(month.length).toInt() }.sorted()
    }

    /** Records the level for the day of timeMillis; entries of other months are dropped. */
    fun record(timeMillis: Long, percent: Int) {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(timeMillis))
        val kept = entries().filterKeys { it.startsWith(day.substring(0, 8)) }.toMutableMap()
        kept[day] = percent
        PrefsUtil.put(KEY, kept.entries.joinToString(",") { "${it.key}=${it.value}" })
    }

    private fun entries(): Map<String, Int> =
        (PrefsUtil.getString(KEY) ?: "").split(",").filter { it.contains("=") }
            .associate { it.substringBefore("=") to (it.substringAfter("=").toIntOrNull() ?: 0) }
}
