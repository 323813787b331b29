/*
 * Response envelope: apiData returns data only when code is 200 and otherwise throws ApiException.
 */
package com.xd.powersave.optimization.apix

/**
 * Api返回的封装数据
 *
 */
data class KSDApiResult<T>(
    val code: Int,
    val message: String,
    val data: T?
) {

    fun apiData(): T? {
        if (code == 200) {
            return data
        } else {
            throw ApiException(code, message)
        }
    }

}
