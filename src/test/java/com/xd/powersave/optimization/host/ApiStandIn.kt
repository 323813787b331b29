package com.xd.powersave.optimization.host

import java.io.File
import java.net.Socket

/**
 * Starts stubs/api-server once per test JVM on the port that the api.host setting of the build
 * names (127.0.0.1:8866), and stops it when the JVM ends.
 */
object ApiStandIn {
    val store = File("target/api-server-test")
    private var process: Process? = null

    @Synchronized
    fun start() {
        if (process != null) return
        val port = System.getProperty("api.host", "http://127.0.0.1:8866/").substringAfterLast(':').trimEnd('/')
        val java = File(System.getProperty("java.home"), "bin/java").path
        process = ProcessBuilder(java, "stubs/api-server/ApiServer.java", port, store.path)
            .redirectErrorStream(true).redirectOutput(File("target/api-server-test.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            try {
                Socket("127.0.0.1", port.toInt()).close()
                return
            } catch (e: Exception) {
                Thread.sleep(200)
            }
        }
        error("the API stand-in did not start")
    }
}
