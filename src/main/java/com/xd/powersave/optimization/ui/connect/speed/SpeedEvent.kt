package com.xd.powersave.optimization.ui.connect.speed

/**
 * One result of the speed test (DSSpeedViewModel), by status:
 * 3 = round trip in ms (-1 when the server did not answer),
 * 5 = a download speed sample in bytes per second,
 * 6 = the test's average download speed in bytes per second; it is the last event.
 */
class SpeedEvent(val status: Int, val value: Long) {

    companion object {
        const val ROUND_TRIP = 3
        const val SAMPLE = 5
        const val FINISHED = 6
    }
}
