package com.xd.powersave.optimization.host

import android.os.Looper
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Base of the app's tests: each test gets the real KSDMyApplication (which starts Koin), and Koin
 * is stopped after it, since the next test's application starts it again.
 */
@RunWith(AppTestRunner::class)
abstract class AppTest {

    @After
    fun stopApp() {
        stopKoin()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
