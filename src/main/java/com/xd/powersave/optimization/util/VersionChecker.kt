package com.xd.powersave.optimization.util

/**
 * Compares dotted version names part by part as numbers, so "1.10" is newer than "1.9". A missing
 * part counts as 0 and a part that is not a number counts as 0.
 */
object VersionChecker {

    /** True when remote is newer than current. */
    fun isNewVersion(current: String, remote: String): Boolean {
        val a = current.split(".")
        val b = remote.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (x != y) {
                return y > x
            }
        }
        return false
    }
}
