package com.xd.powersave.optimization.ui.connect.wificore

/**
 * Carries no result, so it signals completion only, not success.
 */
interface WifiDoneCallback {

    fun onDone()
}
