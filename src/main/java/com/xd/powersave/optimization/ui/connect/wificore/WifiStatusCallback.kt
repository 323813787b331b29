package com.xd.powersave.optimization.ui.connect.wificore

interface WifiStatusCallback {

    /**
     * status is "CONNECTED" or "DISCONNECTED".
     */
    fun onWifiStatus(status: String?)

}
