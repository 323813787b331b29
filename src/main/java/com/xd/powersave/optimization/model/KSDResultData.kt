package com.xd.powersave.optimization.model

/**
 * Outcome of a remote call: the data of a successful response, or the exception that ended it.
 */
sealed class KSDResultData<out T> {
    data class Success<out T>(val data: T?) : KSDResultData<T>()
    data class Error(val exception: Exception) : KSDResultData<Nothing>()
}
