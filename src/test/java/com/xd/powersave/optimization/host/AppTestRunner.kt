package com.xd.powersave.optimization.host

import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.RandomAccessFile

/**
 * Robolectric as the app's host, plus the one thing Android's zygote does that the JVM does not:
 * it names the process after the package, so /proc/self/cmdline reads as the package name padded
 * with NULs (KSDMyApplication checks this before it starts Koin).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        nameProcess("com.xd.powersave.optimization")
    }

    companion object {
        @Synchronized
        fun nameProcess(name: String) {
            val stat = File("/proc/self/stat").readText()
            // Fields after the command's closing parenthesis start at field 3; arg_start and
            // arg_end are fields 48 and 49.
            val fields = stat.substring(stat.lastIndexOf(')') + 2).split(' ')
            val start = fields[45].toLong()
            val args = ByteArray((fields[46].toLong() - start).toInt())
            val bytes = name.toByteArray()
            check(bytes.size < args.size) { "argument area too small for the process name" }
            bytes.copyInto(args)
            RandomAccessFile("/proc/self/mem", "rw").use {
                it.seek(start)
                it.write(args)
            }
        }
    }
}
