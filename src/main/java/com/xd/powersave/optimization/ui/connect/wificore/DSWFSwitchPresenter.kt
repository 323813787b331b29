/*
 * Registers a Wi-Fi state receiver as soon as it is constructed. When a broadcast reports Wi-Fi
 * enabled, it calls the callback and unregisters itself. With a null context nothing is
 * registered, so the callback never fires. The receiver is created lazily behind a double-checked
 * lock.
 */
package com.xd.powersave.optimization.ui.connect.wificore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.util.Log

/**
 * 监听Wifi开启，开启后回调并注销监听。
 */
class DSWFSwitchPresenter(
    private val context: Context? = null,
    private val callback: WifiEnabledCallback? = null
) {

    /**
     * Only WIFI_STATE_ENABLED fires the callback and unregisters. Every other state returns early,
     * so the receiver stays registered until Wi-Fi is on or the owner calls unregisterReceiver.
     */
    inner class WiFiStateChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // A missing extra reads as 0, which is WIFI_STATE_DISABLING, so such a broadcast is
            // ignored.
            val state = intent!!.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)

            Log.e("wifi change ", "status =$state")

            if (state == WifiManager.WIFI_STATE_ENABLED){
                callback?.onEnabled()
            } else {
                return
            }

            unregisterReceiver()
        }
    }

    private lateinit var receiver: BroadcastReceiver

    private fun getReceiver(): BroadcastReceiver {
        if (!::receiver.isInitialized) {
            // The lock is the class object, so every presenter instance shares this one lock.
            synchronized(WiFiStateChangeReceiver::class.java) {
                if (!::receiver.isInitialized) {
                    receiver = WiFiStateChangeReceiver()
                }
            }
        }
        return receiver
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        context?.registerReceiver(getReceiver(), intentFilter)
    }

    fun unregisterReceiver() {
        // Nothing is done when no receiver was ever created, and exceptions such as unregistering
        // twice are swallowed, so repeat calls are harmless.
        if (::receiver.isInitialized){
            try {
                context?.unregisterReceiver(receiver)
            } catch (e: Exception) {
            }
        }
    }

    init {
        registerReceiver()
    }
}
