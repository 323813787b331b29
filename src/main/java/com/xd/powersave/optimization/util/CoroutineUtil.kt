package com.xd.powersave.optimization.util

import com.xd.powersave.optimization.model.KSDResultData

object CoroutineUtil {

    /** Runs a remote call; an exception it throws comes back as KSDResultData.Error. */
    suspend fun <T> runSuspend(block: suspend () -> KSDResultData<T>): KSDResultData<T> =
        try {
            block()
        } catch (e: Exception) {
            KSDResultData.Error(e)
        }
}
