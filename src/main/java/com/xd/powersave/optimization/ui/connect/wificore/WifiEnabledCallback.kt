package com.xd.powersave.optimization.ui.connect.wificore

/**
 * Told by DSWFSwitchPresenter that WiFi has been switched on. Carries no result.
 */
interface WifiEnabledCallback {

    fun onEnabled()
}
