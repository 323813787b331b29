package com.xd.powersave.optimization.ui.connect.speed.tracker

/**
 * What one speed test has measured so far: the highest sample, the round trip (-1 when it
 * failed) and the final average, all as SpeedEvent values.
 */
class SpeedTracker {

    var maxValue = 0L
        private set

    var roundTrip = 0L

    var average = 0L

    fun updateMax(value: Long) {
        if (value > maxValue) maxValue = value
    }
}
