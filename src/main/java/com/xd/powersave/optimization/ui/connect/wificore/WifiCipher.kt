/*
 * Lists the three password kinds a network can use: WEP, WPA, none.
 */
package com.xd.powersave.optimization.ui.connect.wificore

/**
 * 密码的三种类型(无密码，WEP,WPA)
 *
 */
enum class WifiCipher {
    WIFI_CIPHER_WEP, WIFI_CIPHER_WPA, WIFI_CIPHER_NO_PASS
}
