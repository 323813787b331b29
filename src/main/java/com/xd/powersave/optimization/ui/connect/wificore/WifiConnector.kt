/*
 * Connects to and forgets Wi-Fi networks through the platform WifiManager, with one shared
 * instance. connectNetwork looks up a saved configuration by SSID with quotes stripped and enables
 * it. When there is none, it maps the scan capabilities string to a WifiCipher, builds a
 * configuration, adds it and enables the id that addNetwork returns. createConfiguration removes
 * any saved network with the same quoted SSID before returning. forgetNetwork uses the same lookup
 * and removes the match only when asked.
 */
package com.xd.powersave.optimization.ui.connect.wificore

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.xd.powersave.optimization.app.KSDMyApplication
import com.xd.powersave.optimization.util.ToastUtil

class WifiConnector {

    // manager for wifi network
    private val wifiManager: WifiManager

    private val appContext: Context

    /**
     * Reads KSDMyApplication.CONTEXT, so that context must be set before the first instance is
     * created.
     */
    init {

        appContext = KSDMyApplication.CONTEXT.applicationContext
        wifiManager = appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    /**
     * 连接Wifi
     *
     * @param ssid         SSID
     * @param capabilities 安全类型字符串
     */
    fun connectNetwork(ssid: String?, capabilities: String?, password: String? = null) {

        // 查找Wifi信息
        var config: WifiConfiguration? = null
        // A null configuredNetworks becomes an empty loop here, and the code falls through to
        // creating a new configuration.
        for (existingConfig in wifiManager.configuredNetworks.orEmpty()) {
            // Saved SSIDs are wrapped in double quotes, and every quote character is removed
            // before comparing, so a saved Home in quotes matches ssid Home. A null ssid never
            // matches.
            if (existingConfig.SSID.replace("\"", "") == ssid) {
                config = existingConfig
                break
            }
        }

        // 连接已知网络
        var success: Boolean
        if (config != null) {
            // Passing true asks the platform to connect to this network and disable the others.
            success = wifiManager.enableNetwork(config.networkId, true)

            // 连接未知网络
        } else {
            // A null ssid becomes "". An open network needs no password, so password may be null.
            val newConfig = createConfiguration(ssid ?: "", password, getCipherType(capabilities ?: ""))
            // addNetwork returns -1 when it fails; enableNetwork then returns false and the toast
            // below is shown.
            val networkId = wifiManager.addNetwork(newConfig)
            success = wifiManager.enableNetwork(networkId, true)
        }

        if (!success) {
            ToastUtil.show("连接失败")
        }
    }

    /**
     * 忽略Wifi
     *
     * @param ssid     SSID
     * @param password 密码（未使用）
     * @param remove   是否删除已保存的网络
     */
    fun forgetNetwork(ssid: String?, password: String?, remove: Boolean?) {

        // 查找Wifi信息
        var config: WifiConfiguration? = null
        for (existingConfig in wifiManager.configuredNetworks.orEmpty()) {
            if (existingConfig.SSID.replace("\"", "") == ssid) {
                config = existingConfig
                break
            }
        }

        // remove must not be null, because !! throws when it is. Nothing happens when no saved
        // network matches.
        if (remove!! && config != null) {
            wifiManager.removeNetwork(config.networkId)
        }
    }

    /**
     * 创建Wifi设置信息
     *
     * @param ssid     SSID
     * @param password 密码
     * @param cipher   安全方式
     * @return 设置信息
     * @remarks SSID需要加双引号
     */
    private fun createConfiguration(ssid: String, password: String?, cipher: WifiCipher?): WifiConfiguration {

        val config = WifiConfiguration()

        config.allowedAuthAlgorithms.clear()
        config.allowedGroupCiphers.clear()
        config.allowedKeyManagement.clear()
        config.allowedPairwiseCiphers.clear()
        config.allowedProtocols.clear()

        config.SSID = "\"$ssid\""



        // An existing saved network whose quoted SSID matches exactly is removed and the removal
        // is saved, so the caller's addNetwork creates a fresh entry.
        var tempConfig: WifiConfiguration? = null
        for (existingConfig in wifiManager.configuredNetworks.orEmpty()) {
            if (existingConfig.SSID == "\"$ssid\"") {
                tempConfig = existingConfig
                break
            }
        }
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId)
            wifiManager.saveConfiguration()
        }

        // A null cipher matches no branch, which leaves a configuration with only the SSID set.
        if (cipher == WifiCipher.WIFI_CIPHER_NO_PASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)

        } else if (cipher == WifiCipher.WIFI_CIPHER_WEP) {
            config.hiddenSSID = true
            // Quoting marks the key as an ASCII passphrase rather than hex. Index 0 is also chosen
            // as the transmit key below.
            config.wepKeys[0] = "\"$password\""
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepTxKeyIndex = 0

        } else if (cipher == WifiCipher.WIFI_CIPHER_WPA) {


            config.preSharedKey = "\"$password\""
            config.hiddenSSID = true
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)


            // TKIP and CCMP are both allowed, so the access point may use either cipher.
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)

            config.status = WifiConfiguration.Status.ENABLED
        }
        return config
    }

    /**
     * 获取安全类型
     *
     * @param capabilities wifi列表scanResult获取的capabilities属性
     * @return WifiCipherType 枚举类
     */
    private fun getCipherType(capabilities: String): WifiCipher {

        // The checks run in order on substrings. WEP comes first, then PSK, which covers strings
        // such as [WPA2-PSK-CCMP][ESS] and yields WIFI_CIPHER_WPA. Anything else, including an
        // empty string, ends as WIFI_CIPHER_NO_PASS.
        if (capabilities.contains("WEP")) {
            return WifiCipher.WIFI_CIPHER_WEP
        } else if (capabilities.contains("PSK")) {
            return WifiCipher.WIFI_CIPHER_WPA
        } else if (capabilities.contains("WPS")) {
            return WifiCipher.WIFI_CIPHER_NO_PASS
        }

        return WifiCipher.WIFI_CIPHER_NO_PASS
    }

    /**
     * The instance is built on first access under a lock, so concurrent first calls share one
     * WifiConnector.
     */
    companion object {

        // lazily created single instance
        val instance: WifiConnector by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WifiConnector() }
    }
}
