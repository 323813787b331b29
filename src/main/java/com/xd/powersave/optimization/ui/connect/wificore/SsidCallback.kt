package com.xd.powersave.optimization.ui.connect.wificore

interface SsidCallback {

    /**
     * ssid may be null when no name is available.
     */
    fun onSsid(ssid: String?)

}
