/*
 * Runtime exception whose message is the API's error message.
 */
package com.xd.powersave.optimization.apix

/**
 * Api异常
 */
class ApiException(private val code: Int, private val msg: String) : RuntimeException()  {
    override val message: String
        get() = msg
}
