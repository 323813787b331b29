package com.xd.powersave.optimization.util

/**
 * Compares dotted version names part by part as numbers, so "1.10" is newer than "1.9". A missing
 * part counts as 0 and a part that is not a number counts as 0.
 */
object VersionChecker {

    /** True when remote is newer than current. */
    fun isNewVersion(current: String, remote: String): Boolean {
        val currentParts = current.split(".")
        val remoteParts = remote.split(".")
        for (i in 0 until maxOf(currentParts.size, remoteParts.size)) {
            val currentPart = currentParts.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val remotePart = remoteParts.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (currentPart != remotePart) {
                return remotePart > currentPart
            }
        }
        return false
    }
}
