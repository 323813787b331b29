/*
 * Shows one Wi-Fi network's details and lets the user connect to it, or, if the network is already
 * active, send them to the system Wi-Fi settings. The companion's start method stores the network
 * and a status callback in static fields before launching. initData and the click handlers then
 * read that shared state instead of Intent extras. A connect click first registers
 * WiFiConnectReceiver, then either joins a saved configuration directly or asks for a password,
 * and connectState records which path ran. The receiver turns network and supplicant broadcasts
 * into button updates, a status string sent through statusCallback, and closing the screen.
 */
package com.xd.powersave.optimization.ui.connect

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.ui.connect.wificore.DSWfInfo
import com.xd.powersave.optimization.ui.connect.wificore.WifiStatusCallback
import com.xd.powersave.optimization.ui.connect.wificore.WifiConnector
import com.xd.powersave.optimization.ui.connect.wificore.WifiUtil
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.ToastUtil
import kotlinx.android.synthetic.main.sy_activity_wifi_detail.*

class WfDetailActivityDS : BaseKSDActivity() {

    private val logTag = "WifiDetailActivity"

    // Last detailed state written by the receiver; starts at IDLE, and any state not matched in
    // the receiver's when resets it to IDLE.
    private var detailedState = NetworkInfo.DetailedState.IDLE
    // -1 before any attempt, 0 for a connect using a saved configuration, 1 for a connect with a
    // typed password; an authentication error picks its message from this value, and -1 matches
    // neither branch, so nothing is shown.
    private var connectState = -1
    // Set after an authentication error on the saved-configuration path, so the next connect click
    // opens system Wi-Fi settings and closes this screen instead of retrying.
    private var needsSettingsReset = false
    private var wifiReceiver: BroadcastReceiver? = null

    companion object {
        /**
         * These values are static, so each start call replaces them, and they stay set after the
         * activity finishes until the next start.
         */
        private var currentWifiInfo: DSWfInfo? = null
        private var statusCallback: WifiStatusCallback? = null

        /**
         * Launching through this method is what fills currentWifiInfo; without it, initData shows
         * empty texts and the connect click does nothing.
         */
        fun start(activity: Activity, wifiInfo: DSWfInfo, callback: WifiStatusCallback?) {
            currentWifiInfo = wifiInfo
            statusCallback = callback
            activity.startActivity(Intent(activity, WfDetailActivityDS::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.sy_activity_wifi_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, rl_com_title)

        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst2", true)


        iv_com_back.setOnClickListener { onBackClick() }
        //连接wifi
        tv_connect_or_disconnect.setOnClickListener { onConnectClick() }
    }

    private fun onBackClick() {
        finish()
    }

    private fun onConnectClick() {
        if (currentWifiInfo != null) {

            // Registered before any connect starts so the first state broadcasts are not missed;
            // getWifiReceiver keeps this the same receiver instance, registered once at a time.
            registerReceiver()

            // For the active network, the dialog's confirm opens system Wi-Fi settings, and this
            // screen stays open.
            if (currentWifiInfo!!.isActive) {
                val dialog = WifiConnectedDialog(this)
                dialog.setOnConfirmListener {
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    startActivity(intent)
                }
                dialog.show()
            } else if (needsSettingsReset) {
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                finish()
            } else {
                val wifiMgr =
                    applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // null while Wi-Fi is off
                val list = wifiMgr.configuredNetworks.orEmpty()
                // WifiManager stores SSIDs in quotes, so a stored "\"Home\"" becomes Home before
                // comparing. The first match starts a connect without a password and returns,
                // which skips the password dialog.
                for (config in list) {
                    val ssid = config.SSID.replace("\"", "")
                    if (ssid == currentWifiInfo!!.ssid) {
                        tv_connect_or_disconnect.isEnabled = false
                        tv_connect_or_disconnect.text = "连接中..."
                        connectState = 0
                        WifiConnector.instance
                            .connectNetwork(currentWifiInfo?.ssid, currentWifiInfo?.capabilities)
                        return
                    }
                }
                // Reached only when no saved configuration matches. connectState and the button
                // change only when the user confirms a password, so dismissing the dialog leaves
                // the earlier state.
                val dialog = WifiConnectDialog(this, currentWifiInfo?.ssid ?: "")
                dialog.confirmListener = WifiConnectDialog.OnPasswordConfirmListener {
                    connectState = 1

                    tv_connect_or_disconnect.isEnabled = false
                    tv_connect_or_disconnect.text = "连接中..."
                    WifiConnector.instance.connectNetwork(currentWifiInfo!!.ssid, currentWifiInfo!!.capabilities, it)

                }
                dialog.show()
            }
        }
    }

    // For the active network, the IP and speed rows are shown from the live connection info, and
    // the early return keeps the button text from being overwritten with the connect label below.
    override fun initData() {
        tv_wifi_name.text = currentWifiInfo?.ssid
        tv_wifi_strength.text = "${currentWifiInfo?.rank}%"
        tv_wifi_encryption_type.text = currentWifiInfo?.macAddress

        currentWifiInfo?.let {
            if (it.isActive) {
                tv_connect_or_disconnect.text = "断开连接"
                ll_wifi_ip.visibility = View.VISIBLE
                ll_wifi_speed.visibility = View.VISIBLE
                val wifiMgr = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiMgr.connectionInfo
                val linkSpeed = wifiInfo.linkSpeed
                // linkSpeed is in Mbps; for example, a value of 72 displays as "72Mbps".
                tv_wifi_most_speed.text = "" + linkSpeed + "Mbps"
                tv_wifi_ip.text = WifiUtil.formatIpAddress(wifiInfo.ipAddress)
                return
            }
        }
        tv_connect_or_disconnect.text = "立即连接"
    }

    // 双检锁单例
    private fun getWifiReceiver(): BroadcastReceiver? {
        if (null == wifiReceiver) {
            synchronized(WiFiConnectReceiver::class.java) { if (null == wifiReceiver) wifiReceiver = WiFiConnectReceiver() }
        }
        return wifiReceiver
    }

    /**
     * 注册广播接收者
     */
    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        // A registration from an earlier click is removed first, so each broadcast arrives once.
        unregisterWifiReceiver()
        // getWifiReceiver returns the same instance each time, so the unregister call above always
        // targets the one registered by an earlier click.
        registerReceiver(getWifiReceiver(), intentFilter)
    }

    /**
     * 注销广播
     */
    private fun unregisterWifiReceiver() {
        // Android throws when asked to unregister a receiver that is not registered; the empty
        // catch makes that call do nothing instead.
        wifiReceiver?.let {
            try {
                unregisterReceiver(it)
            } catch (e: Exception) { }
        }
    }

    // The receiver is inner and holds this activity, so it is unregistered here to stop broadcasts
    // reaching a destroyed screen.
    override fun onDestroy() {
        super.onDestroy()
        unregisterWifiReceiver()
    }

    // Declared inner so it can update this activity's views and fields and call finish directly.
    inner class WiFiConnectReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                try {
                    if (intent?.hasExtra(WifiManager.EXTRA_NETWORK_INFO) == true) {
                        val networkInfo =
                            intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                        // Any exception from reading the extra or handling the state is caught
                        // below and only printed, so one bad broadcast does not stop later ones.
                        val state = networkInfo.detailedState
                        Log.e(logTag, "" + state)
                        when (state) {
                            NetworkInfo.DetailedState.IDLE -> {
                                detailedState = NetworkInfo.DetailedState.IDLE
                                Log.e(logTag, "DISCONNECTED")
                            }
                            NetworkInfo.DetailedState.SCANNING -> {
                                detailedState = NetworkInfo.DetailedState.SCANNING
                                Log.e(logTag, "DISCONNECTED")
                            }
                            NetworkInfo.DetailedState.DISCONNECTING -> {
                                detailedState = NetworkInfo.DetailedState.DISCONNECTING
                                Log.e(logTag, "DISCONNECTED")
                            }
                            NetworkInfo.DetailedState.DISCONNECTED -> {
                                detailedState = NetworkInfo.DetailedState.DISCONNECTED
                                Log.e(logTag, "DISCONNECTED")
                                    // DISCONNECTED acts only when the viewed network was active:
                                    // it reports "DISCONNECTED" and closes. While joining an
                                    // inactive network, disconnect broadcasts are only recorded.
                                    if (currentWifiInfo!!.isActive) {
                                        statusCallback?.onWifiStatus("DISCONNECTED")
                                        finish()
                                    }
                            }
                            NetworkInfo.DetailedState.FAILED -> {
                                detailedState = NetworkInfo.DetailedState.FAILED
                                Log.e(logTag, "FAILED")
                            }
                            NetworkInfo.DetailedState.BLOCKED -> {
                                detailedState = NetworkInfo.DetailedState.BLOCKED
                                Log.e(logTag, "BLOCKED")
                            }
                            NetworkInfo.DetailedState.CONNECTING -> {
                                detailedState = NetworkInfo.DetailedState.CONNECTING
                                Log.e(logTag, "CONNECTING")
                            }
                            NetworkInfo.DetailedState.AUTHENTICATING -> {
                                detailedState = NetworkInfo.DetailedState.AUTHENTICATING
                                Log.e(logTag, "AUTHENTICATING")
                            }
                            NetworkInfo.DetailedState.OBTAINING_IPADDR -> {
                                detailedState = NetworkInfo.DetailedState.OBTAINING_IPADDR
                                Log.e(logTag, "OBTAINING_IPADDR： 额外信息：" + networkInfo.extraInfo)
                            }
                            NetworkInfo.DetailedState.CONNECTED -> {
                                detailedState = NetworkInfo.DetailedState.CONNECTED
                                Log.e(logTag, "CONNECTED")
                                val ssid = WifiUtil.getCurrentSsid()
                                // Closes only when the viewed network was inactive and the current
                                // SSID, with its quotes stripped, equals it. For example, joining
                                // "Home" while viewing "Office" keeps this screen open.
                                if (!currentWifiInfo!!.isActive &&
                                    ssid.replace("\"", "") == currentWifiInfo!!.ssid) {
                                    statusCallback?.onWifiStatus("CONNECTED")
                                    ToastUtil.show("连接成功")
                                    finish()

                                }
                            }
                            NetworkInfo.DetailedState.SUSPENDED -> {
                                detailedState = NetworkInfo.DetailedState.SUSPENDED
                                Log.e(logTag, "SUSPENDED")
                            }
                            else -> {
                                detailedState = NetworkInfo.DetailedState.IDLE
                                Log.e(logTag, "Default")
                            }
                        }
                    } else {
                        Log.e(logTag, "广播中没有：WifiManager.EXTRA_NETWORK_INFO")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (action == WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) {
                // A missing error extra yields -1, so only broadcasts that carry
                // ERROR_AUTHENTICATING reach the inner when.
                val errorState = intent?.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
                when (errorState) {
                    WifiManager.ERROR_AUTHENTICATING -> {
                        when (connectState) {
                            // Saved-configuration path: the toast points the user to system
                            // settings, the button is enabled again with a clear-record label, and
                            // needsSettingsReset sends the next click there.
                            0 -> {
                                ToastUtil.show("该WiFi保留错误的记录,请前往系统设置页面清除")
                                needsSettingsReset = true
                                tv_connect_or_disconnect.isEnabled = true
                                tv_connect_or_disconnect.text = "清除错误的WiFi记录"
                            }
                            // Password path: the button goes back to its connect label, so the
                            // next click reopens the password dialog for another try.
                            1 -> {
                                ToastUtil.show("密码错误")
                                tv_connect_or_disconnect.isEnabled = true
                                tv_connect_or_disconnect.text = "立即连接"
                            }
                        }
                    }
                }
            }
        }
    }




}
