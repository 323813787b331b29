/*
 * A mutable holder for connect settings, whose nullable fields default to empty or zero.
 */
package com.xd.powersave.optimization.ui.connect

class WifiConnectParams {
    var ssid: String? = ""
    var type: Int? = 0
    var password: String? = ""
    var capabilities: String? = ""
    var networkId: Int? = 0
}
