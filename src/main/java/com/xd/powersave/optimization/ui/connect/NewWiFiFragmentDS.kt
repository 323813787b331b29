/*
 * Shows nearby WiFi networks and the current connection on one screen, and starts connections to
 * them. A WifiScanner scan reports through wifiCallback, which fills the adapter and switches
 * between the closed-WiFi, no-location and list panels. scheduleWifiRefresh later reads the
 * connection state, marks the active row, moves it to the top and redraws the header through
 * updateWifiState. Tapping a row's child view records selectedInfo, registers WiFiConnectReceiver
 * and starts a connection, with or without a password dialog, under a 10-second loading timeout.
 * The receiver reports back through onWifiStatus, and wifiEnabled and showLocationHint, both set
 * by the callbacks, decide which panel updateWifiState may show.
 */
package com.xd.powersave.optimization.ui.connect

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.model.KSDMessageWrap
import com.xd.powersave.optimization.ui.base.BaseKSDFragment
import com.xd.powersave.optimization.ui.connect.netspeed.NetSpeedActivityDS
import com.xd.powersave.optimization.ui.connect.netspeed.SafeSpeedActivityDS
import com.xd.powersave.optimization.ui.connect.netspeed.WifiPasswordDSActivity
import com.xd.powersave.optimization.ui.connect.wificore.DSWFSwitchPresenter
import com.xd.powersave.optimization.ui.connect.wificore.DSWfInfo
import com.xd.powersave.optimization.ui.connect.wificore.GpsGuideDialog
import com.xd.powersave.optimization.ui.connect.wificore.WifiStatusCallback
import com.xd.powersave.optimization.ui.connect.wificore.WifiConnectionState
import com.xd.powersave.optimization.ui.connect.wificore.WifiConnector
import com.xd.powersave.optimization.ui.connect.wificore.WifiEnabledCallback
import com.xd.powersave.optimization.ui.connect.wificore.WifiScanObserver
import com.xd.powersave.optimization.ui.connect.wificore.WifiScanner
import com.xd.powersave.optimization.ui.connect.wificore.WifiStateReader
import com.xd.powersave.optimization.ui.connect.wificore.WifiUtil
import com.xd.powersave.optimization.ui.mine.KSDMeActivity
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.HandFlagValue
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Scan and connection events reach this fragment through two routes: the scan observer held in
 * wifiCallback, and this class's own onWifiStatus, called by WiFiConnectReceiver.
 */
class NewWiFiFragmentDS : BaseKSDFragment(), WifiStatusCallback {

    /** WiFi列表适配器 */
    var adapter: DSWifiAdapter? = null

    /** 加载弹窗 */
    private var loadingDialog: LoadingDialog? = null

    /** 当前选中项 */
    var selectedInfo: DSWfInfo? = null

    /** WiFi开关是否可用 */
    var wifiEnabled = false

    /** WiFi广播接收者 */
    private var wifiReceiver: BroadcastReceiver? = null

    /**
     * Created on the first location request and reused after that, so repeated requests show one
     * dialog instead of stacking new ones.
     */
    private var gpsGuideDialog: GpsGuideDialog? = null

    /**
     * Holds only the presenter from the latest tap on an open-WiFi button. openWifiSwitch and
     * onDestroy both unregister it.
     */
    private var switchPresenter: DSWFSwitchPresenter? = null

    /**
     * Takes the simple name of the inner receiver class, so every log line in this fragment is
     * tagged with that name.
     */
    private val logTag: String = WiFiConnectReceiver::class.java.simpleName

    /** 为false时显示定位提示 */
    var showLocationHint = true

    /** WiFi扫描回调 */
    private val wifiCallback = object : WifiScanObserver {
        // The guide dialog is built lazily with the activity, and isShowing is checked so a second
        // request while it is open does nothing.
        override fun requestLocationPermission() {
            if (gpsGuideDialog == null) {
                gpsGuideDialog = GpsGuideDialog(requireActivity(), R.style.Dialog3)
            }
            if (!gpsGuideDialog!!.isShowing) gpsGuideDialog!!.show()
        }

        // This is the only place wifiEnabled changes. When WiFi is on, the list refresh is delayed
        // by scheduleWifiRefresh rather than run at once. When it is off, the closed-WiFi panel is
        // shown straight away.
        override fun onWifiEnabled(enable: Boolean) {
            wifiEnabled = enable
            if (enable) {
                scheduleWifiRefresh()
            } else {
                showWifiClosedState()
            }
        }

        // Clearing showLocationHint makes later updateWifiState calls keep the no-location panel,
        // until a refresh or a granted permission sets it back to true.
        override fun onPermissionDenied() {
            showLocationHint = false

            // The view check returns early once the layout is gone, because every requireView call
            // below would throw on a detached fragment.
            if (view?.findViewById<LinearLayout>(R.id.ll_wifi_list) == null) return

            requireView().findViewById<LinearLayout>(R.id.ll_xh).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_net_speed).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_rubbing_net).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_pwd_history).visibility = View.GONE
            setLottieHandVisible(false)
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE
            // With no permission there is no scanned network to show, so the header row opens the
            // detail screen with placeholder info.
            requireView().findViewById<LinearLayout>(R.id.ll_xh).setOnClickListener {
                openUnknownWifiDetail()
            }
            requireView().findViewById<TextView>(R.id.tv_wifi_loca).setOnClickListener(View.OnClickListener {
                requestPermission()
            })
        }

        // A null or empty result returns before the adapter is touched, so the previous list stays
        // on screen.
        override fun onScanResults(list: List<DSWfInfo>?) {
            if (list == null || list.size == 0) return
            adapter!!.setList(list)
            adapter!!.notifyDataSetChanged()

            // The adapter is filled before the view check, so it holds the results even when the
            // layout is gone.
            if (view?.findViewById<TextView>(R.id.tv_wifi_name) == null) return
            // The header shows the first scan entry's name for now. updateWifiState overwrites it
            // once the connected SSID is known, unless that SSID is "unknown ssid".
            requireView().findViewById<TextView>(R.id.tv_wifi_name).text = list[0].ssid

            updateTitleSsid(list)

            requireView().findViewById<LinearLayout>(R.id.ll_xh).setOnClickListener {
                // Captures this result list, so the header opens the entry that was first at scan
                // time, even after refreshWifiList reorders the adapter.
                openWifiDetailFor(list[0])
            }
        }
    }

    private fun openWifiDetailFor(info: DSWfInfo) {
        WfDetailActivityDS.start(requireActivity(), info, this)
    }

    /** 未获取到名称时以占位WiFi信息打开详情页 */
    private fun openUnknownWifiDetail() {
        val info = DSWfInfo()
        info.ssid = "unknown ssid"
        info.rank = 99
        info.capabilities = "WPA/WPA2"
        info.isActive = true
        WfDetailActivityDS.start(requireActivity(), info, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.sy_new_fragment_wifi
    }

    override fun initData() {

    }

    /**
     * Stores isFirst2 as true here. onResume clears it on the first resume.
     */
    override fun initView() {
        PrefsUtil.put("isFirst2", true)
        //注册EventBus
        EventBus.getDefault().register(this)

        val rlMainTop = requireView().findViewById<LinearLayout>(R.id.rl_main_top)
        StatusBarHelper.setStatusBarPadding(requireActivity(), rlMainTop)

        // The adapter is created before the scan starts, so onScanResults can dereference it with
        // !! whenever the scan reports.
        adapter = DSWifiAdapter(requireActivity(), this)
        WifiScanner.scanWifi(requireContext(), wifiCallback)

        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_list).adapter = adapter
        // The row's tv_switch (连接/断开) lands here; a tap on the row itself opens the detail screen.
        adapter!!.setOnItemChildClickListener { adapter, view, pos ->
            val info = adapter.data[pos] as DSWfInfo
            // Saved before any connect call, because WiFiConnectReceiver compares broadcast SSIDs
            // against selectedInfo to decide success, disconnection or a wrong password.
            selectedInfo = info
            // Every tap re-registers the receiver, including the branch for an already connected
            // network.
            registerWifiReceiver()
            // A network already marked active is not connected again. The dialog only offers the
            // system WiFi settings, and a later DISCONNECTED broadcast is reported because
            // selectedInfo is active.
            if (info.isActive) {
                //内部已连接
                val connectedDialog = WifiConnectedDialog(requireActivity())
                connectedDialog.setOnConfirmListener(object : WifiConnectedDialog.OnConfirmListener {
                    override fun onConfirm() {
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                })
                connectedDialog.show()
            } else {
                val wifiManager = requireActivity().applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager

                // 已保存过的网络直接连接
                for (config in wifiManager.configuredNetworks.orEmpty()) {
                    // Saved configurations keep the SSID in quotes. For example, "\"Home\""
                    // becomes "Home" before it is compared with the scanned name. The first match
                    // connects without a password.
                    if (config.SSID.replace("\"", "") == info.ssid) {
                        showLoadingDialog()
                        WifiConnector.instance.connectNetwork(info.ssid, info.capabilities)
                        // Returning here skips the password dialog below. A null
                        // configuredNetworks list becomes empty through orEmpty, and that empty
                        // list leads to the password dialog.
                        return@setOnItemChildClickListener
                    }
                }

                // 未保存过的网络需输入密码
                val wifiPwdDialog = WifiConnectDialog(
                    requireActivity(), info.ssid ?: ""
                )
                wifiPwdDialog.confirmListener = object :
                    WifiConnectDialog.OnPasswordConfirmListener {
                    override fun onPasswordConfirmed(password: String) {
                        // The loading dialog opens before the connect call, so the 10-second
                        // timeout covers the whole attempt.
                        showLoadingDialog()
                        WifiConnector.instance.connectNetwork(
                            info.ssid, info.capabilities, password
                        )
                    }

                }
                wifiPwdDialog.show()
            }
        }

        ClickBinder.bind(
            requireView().findViewById<ImageView>(R.id.iv_setting),
            object : ClickBinder.ClickListener {
                override fun onClick() {
                    startActivity(Intent(requireActivity(), KSDMeActivity::class.java))
                }
            })
        //网络测速
        requireView().findViewById<LinearLayout>(R.id.ll_net_speed).setOnClickListener {
            setLottieHandVisible(false)
            // Saves the current hand flag, so setLottieHandVisible(true) stops showing the hand
            // animation once the speed test has been opened.
            PrefsUtil.put("homeHand", HandFlagValue.getValue())
            startActivity(
                Intent(
                    requireActivity(),
                    NetSpeedActivityDS::class.java
                )
            )
        }

        requireView().findViewById<LinearLayout>(R.id.ll_rubbing_net).setOnClickListener {
            startActivity(
                Intent(
                    requireActivity(),
                    SafeSpeedActivityDS::class.java
                )
            )
        }

        //密码历史
        requireView().findViewById<LinearLayout>(R.id.ll_pwd_history).setOnClickListener {
            startActivity(
                Intent(
                    requireActivity(),
                    WifiPasswordDSActivity::class.java
                )
            )
        }


        val smartRefreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // The hint flag is reset before rescanning so a granted permission shows the list
            // again. finishRefresh runs at once and does not wait for scan results.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                showLocationHint = true
                registerWifiCallback()
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }
        })
    }

    private fun registerWifiCallback() {
        WifiScanner.scanWifi(requireContext(), wifiCallback)
    }

    /**
     * Shared by the WiFi-enabled callback and onWifiStatus, so both a switch to on and a
     * connection change lead to the same delayed refresh.
     */
    fun scheduleWifiRefresh() {
        // Each call posts its own refresh on the main thread after 2000 ms. Several quick calls
        // cause several refreshes. A refresh due after the view is gone is dropped.
        Handler(Looper.getMainLooper()).postDelayed({
            if (view != null) refreshWifiList()
        }, 2000)
    }

    /** 刷新WiFi列表 */
    private fun refreshWifiList() {
        // Dismissing here ends the loading dialog on any refresh. onConnectTimeout then finds it
        // hidden and shows no failure toast.
        dismissLoadingDialog()
        // The header is updated first. After that each row's isActive is set again from the same
        // state object.
        val connectionState = WifiStateReader.readConnectionState()
        updateWifiState(connectionState)
        // Example: connected state with ssid "\"Home\"" and rows [Cafe, Home] marks Home active
        // and Cafe inactive. With no connection or an empty SSID, every row becomes inactive.
        adapter?.data?.forEach { info ->
            if (!connectionState.connected) {
                info.isActive = false
                return@forEach
            }
            val ssid = connectionState.ssid
            if (!ssid.isNullOrEmpty()) {
                val unquotedSsid = ssid!!.replace("\"", "")
                info.isActive = unquotedSsid == info.ssid
            } else {
                info.isActive = false
            }
        }

        // The list is changed in place. Continuing the example, Home is found at index 1 and
        // moved, giving [Home, Cafe]. An active row already at index 0 is left where it is.
        adapter?.data?.apply {
            //确认最顶部的是连接的WIFI
            var info = this.find { info ->
                info.isActive
            }

            if (info != null) {
                val indexOfFirst = this.indexOf(info)
                if (indexOfFirst > 0) {
                    this.remove(info)
                    this.add(0, info)
                }
            }
            // Runs after the active flags are reset, so the stored channel name follows the fresh
            // connection state.
            updateTitleSsid(this)
        }
        // One full notify covers both the flag changes and the reordering.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Saves the active row's SSID through PowerConfig. When no row is active, or the active row
     * has a null or empty SSID, it saves "未知" instead.
     */
    private fun updateTitleSsid(list: List<DSWfInfo>) {
        val name = list.find {
            it.isActive
        }?.let {
            "${
                if (!it.ssid.isNullOrEmpty()) {
                    it.ssid
                } else {
                    "未知"
                }
            }"
        } ?: "未知"
        PowerConfig.getInstance().setChannelName(name)
    }

    /**
     * The presenter's callback rescans once WiFi reports it is enabled, and that scan in turn
     * triggers onWifiEnabled and the delayed refresh.
     */
    private fun openWifiSwitch() {
        // Only the latest presenter listens, and onDestroy stops it.
        switchPresenter?.unregisterReceiver()
        // Built with the nullable context, since this runs from a click handler and not from a
        // lifecycle method.
        switchPresenter = DSWFSwitchPresenter(context, object : WifiEnabledCallback {
            override fun onEnabled() {
                registerWifiCallback()
            }
        })
    }

    /** 根据WiFi状态更新界面 */
    private fun updateWifiState(state: WifiConnectionState) {
        // wifiEnabled is set only by onWifiEnabled. Until that callback reports enabled, this
        // method leaves every view untouched, including the closed-WiFi panel.
        if (!wifiEnabled) return
        // The connected branch shows the tool rows and the hand animation, sets the connected text
        // and icon, and shows the list panel.
        if (state.connected) {
            requireView().findViewById<LinearLayout>(R.id.ll_xh).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_net_speed).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_rubbing_net).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_pwd_history).visibility =
                View.VISIBLE
            setLottieHandVisible(true)
            requireView().findViewById<TextView>(R.id.tv_wifi_status).text = "已连接"
            requireView().findViewById<TextView>(R.id.tv_wifi_close).text = ""
            // For a connected SSID of "unknown ssid", the header keeps its earlier text, such as
            // the first scan result's name.
            if (state.ssid != "unknown ssid") {
                requireView().findViewById<TextView>(R.id.tv_wifi_name).text = state.ssid
            }
            requireView().findViewById<TextView>(R.id.tv_wifi_open).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_wifi_status)
                .setImageResource(R.mipmap.icon_wifi_close_n)
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.VISIBLE
        } else {
            // The disconnected branch still shows the list panel, so the user can pick a network,
            // and clears the header name.
            requireView().findViewById<LinearLayout>(R.id.ll_xh).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_net_speed).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_rubbing_net).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_pwd_history).visibility = View.GONE
            setLottieHandVisible(false)
            requireView().findViewById<TextView>(R.id.tv_wifi_status).text = "WiFi未连接"
            requireView().findViewById<TextView>(R.id.tv_wifi_close).text = "请选择一个WiFi连接"
            requireView().findViewById<TextView>(R.id.tv_wifi_name).text = ""
            requireView().findViewById<TextView>(R.id.tv_wifi_open).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_wifi_status)
                .setImageResource(R.mipmap.icon_wifi_close)
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.VISIBLE
        }
        // Checked after both branches, so a denied location permission wins over either connection
        // state and always ends on the no-location panel.
        if (!showLocationHint) {
            requireView().findViewById<LinearLayout>(R.id.ll_xh).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_net_speed).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_rubbing_net).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_pwd_history).visibility = View.GONE
            setLottieHandVisible(false)
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_wifi_loca)
                .setOnClickListener(View.OnClickListener {
                    requestPermission()
                })
        }
    }

    /** 请求定位权限 */
    private fun requestPermission() {
        // If every permission is granted, the hint is reset and the scan runs again. Any refusal
        // only shows a toast, and the panels stay as they are.
        SoulPermission.getInstance().checkAndRequestPermissions(
            // Both, as WifiScanner checks both (and Android 12+ ignores a request for FINE alone).
            Permissions.build(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            object : CheckRequestPermissionsListener {
                override fun onAllPermissionOk(allPermissions: Array<Permission>) {
                    showLocationHint = true
                    registerWifiCallback()
                }

                override fun onPermissionDenied(refusedPermissions: Array<Permission>) {
                    showLocationPermissionTip()
                }
            })
    }

    private fun showLocationPermissionTip() {
        ToastUtil.show("App需要授予定位权限扫描附近WiFi")
    }

    /**
     * Also called directly from the scan observer when WiFi is off. It binds the same enable
     * action to both open buttons, tv_wifi_open in the header and tv_wifi_open2 in the closed
     * panel.
     */
    fun showWifiClosedState() {
        requireView().findViewById<LinearLayout>(R.id.ll_xh).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_net_speed).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_rubbing_net).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_pwd_history).visibility = View.GONE
        setLottieHandVisible(false)
        requireView().findViewById<TextView>(R.id.tv_wifi_status).text = "WiFi已关闭"
        requireView().findViewById<TextView>(R.id.tv_wifi_close).text = "请打开WIFI开关，获取更多免费WIFI"
        requireView().findViewById<TextView>(R.id.tv_wifi_name).text = ""
        requireView().findViewById<TextView>(R.id.tv_wifi_open).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_wifi_status)
            .setImageResource(R.mipmap.icon_wifi_close)
        requireView().findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
        ClickBinder.bind(
            requireView().findViewById<TextView>(R.id.tv_wifi_open),
            object : ClickBinder.ClickListener {
                override fun onClick() {
                    // The presenter is registered before the enable request, so its onEnabled
                    // callback is already listening when the WiFi state changes.
                    openWifiSwitch()
                    val wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                    wifiManager?.setWifiEnabled(true)
                }
            })

        ClickBinder.bind(
            requireView().findViewById<TextView>(R.id.tv_wifi_open2),
            object : ClickBinder.ClickListener {
                override fun onClick() {
                    openWifiSwitch()
                    val wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                    wifiManager?.setWifiEnabled(true)
                }
            })
    }

    /**
     * With show true, the animation plays only while the saved homeHand differs from
     * HandFlagValue. Otherwise visibility is left as it was, for example still GONE after an
     * earlier hide.
     */
    private fun setLottieHandVisible(show: Boolean) {
        requireView().findViewById<LottieAnimationView>(R.id.lottie_hand).apply {

            if (show) {
                if (PrefsUtil.getString("homeHand") != HandFlagValue.getValue()) {
                    visibility = View.VISIBLE
                    setImageAssetsFolder("hand/images") // 设置资源的位置
                    setAnimation("hand/data.json")
                    playAnimation()
                }
            } else {
                visibility = View.GONE
                pauseAnimation()
            }
        }
    }

    /**
     * Only one LoadingDialog is ever built, and later connection attempts show it again.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireActivity())
            loadingDialog?.show()
        } else {
            loadingDialog?.show()
        }
        //10秒后仍在加载则关闭弹窗并提示连接失败; an earlier attempt's timeout is replaced
        timeoutHandler.removeCallbacksAndMessages(null)
        // The pending timeout is cleared first, so two taps 5 seconds apart time out 10 seconds
        // after the second tap, not the first.
        timeoutHandler.postDelayed({
            onConnectTimeout()
        }, 10000)
    }

    /**
     * Initialized when the fragment is constructed, so it exists before showLoadingDialog can run.
     * onDestroy clears its pending timeout.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * Shows the failure toast only while the dialog is still up. A refresh or a wrong-password
     * broadcast that already dismissed it makes this do nothing.
     */
    private fun onConnectTimeout() {
        val dialog = loadingDialog
        if (dialog != null && dialog.isShowing) {
            dismissLoadingDialog()
            ToastUtil.show("连接失败")
        }
    }

    private fun dismissLoadingDialog() {
        val dialog = loadingDialog
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss()
        }
    }

    /**获取广播实例 */
    private fun getWifiReceiver(): BroadcastReceiver {
        // Double-checked creation of a single receiver per fragment. Reusing one instance is what
        // lets unregisterWifiReceiver remove the exact object that was registered.
        if (wifiReceiver == null) {
            synchronized(WiFiConnectReceiver::class.java) {
                if (wifiReceiver == null) {
                    wifiReceiver = WiFiConnectReceiver()
                }
            }
        }
        return wifiReceiver!!
    }

    private fun registerWifiReceiver() {
        val intentFilter = IntentFilter()
        //监听wifi连接状态变化
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        //监听wifi密码错误广播
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        // A registration from an earlier tap is removed first, so each broadcast arrives once.
        unregisterWifiReceiver()
        // Registered with the fragment's context and the two actions above, and removed by
        // onWifiStatus or onDestroy.
        requireContext().registerReceiver(getWifiReceiver(), intentFilter)
    }

    private fun unregisterWifiReceiver() {
        //注销广播
        if (wifiReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example after an earlier onWifiStatus. That exception is ignored here.
            try {
                requireContext().unregisterReceiver(wifiReceiver)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * An inner class so it can read selectedInfo and call this fragment's dialogs and
     * onWifiStatus.
     */
    inner class WiFiConnectReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Only the two actions registered in registerWifiReceiver arrive here.
            if (intent != null && intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                try {
                    // A broadcast without the network-info extra is only logged. The try block
                    // also catches any exception thrown while reading the state.
                    if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                        val networkInfo = intent.getParcelableExtra<NetworkInfo>(
                            WifiManager.EXTRA_NETWORK_INFO
                        )
                        val state = networkInfo!!.detailedState
                        Log.e(logTag, "" + state)
                        when (state) {
                            NetworkInfo.DetailedState.AUTHENTICATING -> Log.e(
                                logTag,
                                "AUTHENTICATING"
                            )

                            NetworkInfo.DetailedState.BLOCKED -> Log.e(logTag, "BLOCKED")

                            NetworkInfo.DetailedState.CONNECTED -> {
                                Log.e(logTag, "CONNECTED")
                                val ssid = WifiUtil.getCurrentSsid()
                                // Success is reported only for a network that was not active at
                                // tap time, and only when the current SSID, unquoted, equals the
                                // selected one. For example, "\"Cafe\"" matches selected "Cafe".
                                if (selectedInfo != null && !selectedInfo!!.isActive) {
                                    if (ssid.replace("\"", "") == selectedInfo?.ssid) {
                                        //提示用户连接成功
                                        onWifiStatus("CONNECTED")
                                        ToastUtil.show("连接成功")
                                    }
                                }
                            }

                            NetworkInfo.DetailedState.CONNECTING -> Log.e(logTag, "CONNECTING")
                            NetworkInfo.DetailedState.DISCONNECTED -> {
                                Log.e(logTag, "DISCONNECTED")
                                // A disconnect is reported only when the tapped row was already
                                // active, which matches the branch that opened the system settings
                                // dialog.
                                if (selectedInfo != null && selectedInfo!!.isActive) {
                                    onWifiStatus("DISCONNECTED")
                                }
                            }

                            NetworkInfo.DetailedState.DISCONNECTING -> Log.e(
                                logTag,
                                "DISCONNECTED"
                            )

                            NetworkInfo.DetailedState.FAILED -> Log.e(logTag, "FAILED")
                            NetworkInfo.DetailedState.IDLE -> Log.e(logTag, "DISCONNECTED")

                            NetworkInfo.DetailedState.OBTAINING_IPADDR -> Log.e(
                                logTag,
                                "OBTAINING_IPADDR： " + "额外信息：" + networkInfo.extraInfo
                            )

                            NetworkInfo.DetailedState.SCANNING -> Log.e(logTag, "DISCONNECTED")
                            NetworkInfo.DetailedState.SUSPENDED -> Log.e(logTag, "SUSPENDED")
                            else -> Log.e(logTag, "Default")
                        }
                    } else {
                        Log.e(logTag, "广播中没有：" + "WifiManager.EXTRA_NETWORK_INFO")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (intent != null && intent.action == WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) {
                //密码错误反馈
                val errorState = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
                // Any other supplicant error, or the -1 default when the extra is missing, is
                // ignored.
                if (errorState == WifiManager.ERROR_AUTHENTICATING) {
                    dismissLoadingDialog()
                    // Passes the selected network's SSID and capabilities with true. Both values
                    // may be null if no row was ever tapped.
                    WifiConnector
                        .instance
                        .forgetNetwork(selectedInfo?.ssid, selectedInfo?.capabilities, true)
                    ToastUtil.show("密码错误")
                }
            }
        }
    }

    /**
     * Called only from WiFiConnectReceiver. The refresh runs 2000 ms later, and unregistering
     * means later broadcasts are not received until the next row tap registers the receiver again.
     */
    override fun onWifiStatus(status: String?) {
        Log.e("wifi connect status = ", status)
        scheduleWifiRefresh()
        unregisterWifiReceiver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Pairs with the register call in initView. The receiver, the switch presenter and the
     * connection timeout are all released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Nothing the fragment registered outlives it.
        unregisterWifiReceiver()
        switchPresenter?.unregisterReceiver()
        timeoutHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Stops the hand animation while the fragment is not visible. onResume restarts it only if
        // the view is still shown.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_hand).pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        val lottieHand = requireView().findViewById<LottieAnimationView>(R.id.lottie_hand)
        if (lottieHand.visibility == View.VISIBLE) {
            lottieHand.playAnimation()
        }
        // Turns the isFirst2 flag stored by initView back to false on the first resume, and leaves
        // it unchanged on later resumes.
        if (PrefsUtil.getBoolean("isFirst2")) {
            PrefsUtil.put("isFirst2", false)
        }
    }

    private fun updateNetSpeed() {
    }

    /**
     * Delivered on the main thread. Only the "update_net_speed" message is handled, by calling
     * updateNetSpeed, and any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(wrap: KSDMessageWrap) {
        when (wrap.message) {
            "update_net_speed" -> updateNetSpeed()
        }
    }
}
