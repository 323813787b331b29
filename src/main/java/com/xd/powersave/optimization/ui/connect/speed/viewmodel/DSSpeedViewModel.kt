package com.xd.powersave.optimization.ui.connect.speed.viewmodel

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xd.powersave.optimization.apix.ApiHost
import com.xd.powersave.optimization.ui.connect.speed.SpeedEvent
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * A real speed test on a background thread. The server is the system property speedtest.url, by
 * default the app's API host; it answers a GET with query parameter bytes=N with N bytes. The test
 * times one small request (the round trip), then a download of DOWNLOAD_BYTES, and posts
 * SpeedEvents to speedLiveData on the main thread: status 3, then samples (5), then the average (6).
 */
class DSSpeedViewModel : ViewModel() {

    /**
     * The current test's events. Each prepare() starts on a new LiveData, so an observer added
     * after it never receives the previous test's final event.
     */
    var speedLiveData: LiveData<SpeedEvent> = MutableLiveData()
        private set

    private val mainHandler = Handler(Looper.getMainLooper())
    private var run: SpeedRun? = null

    /** Starts a test, stopping one that is still running. */
    fun prepare() {
        cancel()
        val next = SpeedRun(MutableLiveData())
        speedLiveData = next.events
        run = next
        next.start()
    }

    /** Stops the running test; it posts nothing more. */
    fun cancel() {
        run?.stopped = true
        run = null
    }

    override fun onCleared() {
        cancel()
    }

    private inner class SpeedRun(val events: MutableLiveData<SpeedEvent>) : Thread("speed-test") {

        @Volatile
        var stopped = false

        /** The screen counts its numbers up for 2 s at the start; results shown earlier would be overwritten. */
        private val showFrom = SystemClock.uptimeMillis() + SHOW_AFTER_MS

        override fun run() {
            val base = System.getProperty("speedtest.url", ApiHost.baseUrlFor(2))
            publish(SpeedEvent(SpeedEvent.ROUND_TRIP, roundTripMillis(base)))

            val start = System.nanoTime()
            var total = 0L
            var sampleStart = start
            var sampleBytes = 0L
            try {
                val connection = open(base, DOWNLOAD_BYTES)
                connection.inputStream.use { input ->
                    val buffer = ByteArray(16 * 1024)
                    while (!stopped) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        total += n
                        sampleBytes += n
                        val now = System.nanoTime()
                        if (now - sampleStart >= SAMPLE_NANOS) {
                            publish(SpeedEvent(SpeedEvent.SAMPLE, bytesPerSecond(sampleBytes, now - sampleStart)))
                            sampleStart = now
                            sampleBytes = 0
                        }
                    }
                }
                connection.disconnect()
            } catch (e: IOException) {
                // What arrived before the failure still counts; nothing at all gives 0.
            }
            if (stopped) return
            val average = bytesPerSecond(total, System.nanoTime() - start)
            // A download shorter than one sample period gives its average as the one sample.
            if (sampleBytes == total) publish(SpeedEvent(SpeedEvent.SAMPLE, average))
            publish(SpeedEvent(SpeedEvent.FINISHED, average))
        }

        /** Whole milliseconds, rounded up, until the server's answer to a request for 0 bytes; -1 on failure. */
        private fun roundTripMillis(base: String): Long = try {
            val start = System.nanoTime()
            val connection = open(base, 0)
            connection.responseCode
            connection.disconnect()
            (System.nanoTime() - start + 999_999) / 1_000_000
        } catch (e: IOException) {
            -1L
        }

        private fun publish(event: SpeedEvent) {
            mainHandler.postAtTime({ if (!stopped) events.value = event }, maxOf(SystemClock.uptimeMillis(), showFrom))
        }
    }

    private fun open(base: String, bytes: Long): HttpURLConnection {
        val separator = if (base.contains('?')) "&" else "?"
        val connection = URL(base + separator + "bytes=" + bytes).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        connection.useCaches = false
        return connection
    }

    private fun bytesPerSecond(bytes: Long, nanos: Long): Long =
        if (nanos <= 0) 0 else bytes * 1_000_000_000L / nanos

    companion object {
        private const val DOWNLOAD_BYTES = 8L * 1024 * 1024
        private const val SAMPLE_NANOS = 250_000_000L
        private const val TIMEOUT_MS = 10_000
        private const val SHOW_AFTER_MS = 2_500L
    }
}
