/*
 * Drives the home screen: it shows the battery level with an estimated charge or usage time, opens
 * feature screens from icon taps, and offers an app update when the server reports a newer
 * version. Battery data arrives on two LiveData streams from KSDBatteryViewModel, and both streams
 * feed updateChargeTime, which waits until a percentage has been received. Two buttons go through
 * withWriteSettings, which parks their action in pendingAction until onActivityResult sees request
 * 999. Views come from findView's cache, which onDestroyView clears. initData sends the update
 * request, and initObserver turns the reply into a dialog.
 */
package com.xd.powersave.optimization.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.app.KSDMyApplication
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.dialog.UpdateDialog
import com.xd.powersave.optimization.model.KSDBatteryChangeEvent
import com.xd.powersave.optimization.model.KSDBatteryConnectEvent
import com.xd.powersave.optimization.model.KSDUpdateBean
import com.xd.powersave.optimization.model.KSDUpdateInfoBean
import com.xd.powersave.optimization.model.KSDUpdateRequest
import com.xd.powersave.optimization.ui.base.BaseKSDVMFragment
import com.xd.powersave.optimization.ui.mine.KSDMeActivity
import com.xd.powersave.optimization.util.AppInfo
import com.xd.powersave.optimization.util.ChannelUtils
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.StringUtils
import com.xd.powersave.optimization.util.ToastUtil
import com.xd.powersave.optimization.util.VersionChecker
import com.xd.powersave.optimization.vm.KSDBatteryViewModel
import com.xd.powersave.optimization.vm.KSDMainViewModel
import com.xd.powersave.optimization.vm.base.KSDBaseViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.LinkedHashMap
import kotlin.math.abs

class KSDHomeFragmentNew : BaseKSDVMFragment<KSDMainViewModel>() {


    /**
     * Holds the dialog that initObserver created most recently; each newer-version reply replaces
     * it with a new one.
     */
    private var updateDialog: UpdateDialog? = null
    /** 充电状态 */
    private var isConnected = false
    /** 电量百分比 */
    private var batteryPercent = -1



    /**
     * Delegates to getMainViewModel, so the main view model comes from Koin rather than
     * ViewModelProviders.
     */
    override fun createViewModel(): KSDMainViewModel =getMainViewModel()
    override fun initView() {
        val context = requireContext()
        val topView = findView(R.id.rl_home_top) as RelativeLayout
        StatusBarHelper.setStatusBarPadding(context, topView)

        PrefsUtil.put("isFirst1", true)
        // The battery view model is scoped to this fragment, so its LiveData stops delivering once
        // the fragment's lifecycle ends.
        ViewModelProviders.of(this).get(KSDBatteryViewModel::class.java).apply {
            connectLiveData.observe(this@KSDHomeFragmentNew) {
                // Only a change of state counts, so repeated connected events do not reopen the
                // charging screen. Because isConnected starts false, a first event that is already
                // connected does open it.
                if (isConnected != it.isConnected) {
                    isConnected = it.isConnected
                    if (isConnected) {
                        startActivity(
                            Intent(
                                requireActivity(),
                                KSDChargingPowerActivity::class.java
                            )
                        )
                    }
                }
                // Runs on every connect event, even when the state did not change, so the time
                // text always matches the latest state.
                updateChargeTime(it.isConnected)
            }

            changeLiveData.observe(this@KSDHomeFragmentNew) {
                // A repeated percentage is ignored, which skips redrawing the icon.
                if (batteryPercent != it.percent) {
                    batteryPercent = it.percent
                    // updateBatteryUi reads the field batteryPercent rather than event.percent for
                    // the icon, so the assignment above must come first.
                    updateBatteryUi(it)
                    // A connect event can come first (e.g. back from the background), so the time
                    // follows the new percentage here too.
                    updateChargeTime(isConnected)
                }
            }
        }

        ClickBinder.bind(findView(R.id.iv_setting) as ImageView, object : ClickBinder.ClickListener {
          override fun onClick() {
                  startActivity(Intent(requireActivity(), KSDMeActivity::class.java))

          }
        })

        ClickBinder.bind(findView(R.id.iv_home_dcyj) as ImageView,object : ClickBinder.ClickListener {
        override fun onClick() {
            startActivity(Intent(requireActivity(),KSDBatteryLifeWarnActivity::class.java))
        }
        })

        //充电记录
        ClickBinder.bind(findView(R.id.iv_home_cdjl) as ImageView,
            object : ClickBinder.ClickListener {
                override fun onClick() {
                    startActivity(Intent(requireActivity(),KSDChargingHistoryActivity::class.java))
                }
            })

        ClickBinder.bind(findView(R.id.iv_home_sjxx) as ImageView,
            object : ClickBinder.ClickListener {
                override fun onClick() {
                    startActivity(Intent(requireActivity(),KSDPhoneDetailActivity::class.java))
                }
            })

        // This button and the one below need permission to write system settings, so their screens
        // open only through withWriteSettings. The deep-clear button opens directly.
        ClickBinder.bind(findView(R.id.iv_home_yjsd) as ImageView, object : ClickBinder.ClickListener {
            override fun onClick() = withWriteSettings { startActivity(Intent(requireActivity(), KSDOptimizeBatteryActivity::class.java)) }
        })
        ClickBinder.bind(findView(R.id.iv_home_zdyms) as ImageView, object : ClickBinder.ClickListener {
            override fun onClick() = withWriteSettings { startActivity(Intent(requireActivity(), KSDModeCustomActivity::class.java)) }
        })
        ClickBinder.bind(findView(R.id.iv_home_sdql) as ImageView, object : ClickBinder.ClickListener {
            override fun onClick() = startActivity(Intent(requireActivity(), KSDDeepClearActivity::class.java))
        })
    }

    /** Runs the action now if settings may be written, else asks for it (request 999) and runs it on return. */
    private fun withWriteSettings(action: () -> Unit) {
        if (Settings.System.canWrite(KSDMyApplication.CONTEXT)) {
            action()
        } else {
            // Only one action is held: a second tap before returning replaces the first.
            pendingAction = action
            startActivityForResult(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + requireContext().packageName)), 999)
        }
    }


    private var pendingAction: (() -> Unit)? = null


        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // The result code is not used; the permission is read again, so the outcome depends
            // only on what the user actually granted.
            if (requestCode == 999) {
                if (Settings.System.canWrite(KSDMyApplication.CONTEXT)) {
                    pendingAction?.invoke()
                } else {
                    ToastUtil.show("此功能需要开启权限才可使用")
                }
            }
        }



    private fun updateBatteryUi(event: KSDBatteryChangeEvent) {
        if(!StringUtils.isEmpty(event.batteryTem)){
            val tem: Double = event.batteryTem!!.toDouble()
            // Stores the battery temperature in the shared PowerConfig as tempMin, so other
            // screens can read it.
            PowerConfig.getInstance().tempMin = tem
        }

        (findView(R.id.tv_electricity_top) as TextView).text = "${event.percent}"
        // The bands pick the icon; for example, 20 gives ic_battery_one and 21 gives
        // ic_battery_two. A negative percentage matches no branch, so the icon stays unchanged.
        if (batteryPercent in 0..4) {//0-4
            (findView(R.id.iv_electricity) as ImageView).setImageResource(R.mipmap.ic_battery)
        }else if (batteryPercent in 5..20) {//5-20
            (findView(R.id.iv_electricity) as ImageView).setImageResource(R.mipmap.ic_battery_one)
        }else if (batteryPercent in 21..50) {//21-50
            (findView(R.id.iv_electricity) as ImageView).setImageResource(R.mipmap.ic_battery_two)
        }else if (batteryPercent in 51..95) {//51-95
            (findView(R.id.iv_electricity) as ImageView).setImageResource(R.mipmap.ic_battery_three)
        }else if (batteryPercent > 95) {
            (findView(R.id.iv_electricity) as ImageView).setImageResource(R.mipmap.ic_battery_four)
        }
    }

    /**
     * Estimates 10 minutes per percent. When connected it counts the percent still missing: at
     * 70%, (100-70)*10/60 = 5.0, shown as "5小时0分钟". When disconnected it counts the percent
     * remaining: at 45%, 450/60 = 7.5, shown as "7小时30分钟".
     */
    private fun updateChargeTime(connected: Boolean) {
        // -1 means no change event has arrived yet, so there is nothing to estimate from.
        if (batteryPercent == -1) {
            return
        }
        // Below Lollipop neither time label is ever set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(connected){
                // At 100% both branches show the same "full" text, whatever the charging state.
                if(batteryPercent == 100){
                    (findView(R.id.tv_time) as TextView).text = "已充满"
                    (findView(R.id.tv_time1) as TextView).text = "已充满"
                }else{
                    (findView(R.id.tv_time) as TextView).text = "预计需要${formatHours((100 - batteryPercent) * 10f / 60f)}充满"
                    (findView(R.id.tv_time1) as TextView).text = formatHours((100 - batteryPercent) * 10f / 60f)
                }
            }else{
                if(batteryPercent == 100){
                    (findView(R.id.tv_time) as TextView).text = "已充满"
                    (findView(R.id.tv_time1) as TextView).text = "已充满"
                }else{
                    (findView(R.id.tv_time) as TextView).text = "预计可用${formatHours(batteryPercent * 10f / 60f)}"
                    (findView(R.id.tv_time1) as TextView).text = formatHours(batteryPercent * 10f / 60f)
                }
            }
        }
    }

    /**
     * Hours are truncated and minutes rounded, so float error cannot turn 40 minutes into 39. For
     * example, 1.25 gives "1小时15分钟". abs keeps a minus sign out of the text.
     */
    private fun formatHours(hour: Float): String {
        // toInt truncates toward zero, so 7.5 gives h = 7 and m = round(0.5*60) = 30.
        val h = hour.toInt()
        val m = Math.round((hour - h) * 60)
        return "${abs(h)}小时${abs(m)}分钟"
    }


    override fun initData() {
        // Asks for the fixed config key version_message_info, tagged with this build's channel;
        // the reply arrives on updateLiveData.
        val updateRequest = KSDUpdateRequest().apply {
            appSource = "yhjl"
            channelName = ChannelUtils.getChannel(requireActivity())
            configKey = "version_message_info"
        }
        mViewModel.getMainUpdate(updateRequest)
    }

    fun getMainViewModel(): KSDMainViewModel =
        getViewModel<KSDMainViewModel>()

    override fun initObserver() {
        // configValue is parsed before status is checked, so the JSON is parsed even when status
        // is not 1.
        mViewModel.updateLiveData.observe(this@KSDHomeFragmentNew) {
            val info = Gson().fromJson(
                it.configValue,
                KSDUpdateInfoBean::class.java
            )
            if (it.status == 1) {
                if (info != null) {
                    if (info.versionId!=null){
                        val currentVersion = AppInfo.getVersionName()
                        // The dialog appears only when VersionChecker reports the server's
                        // versionId as newer than the installed version name.
                        if (VersionChecker.isNewVersion(currentVersion,info.versionId!!)) {
                            updateDialog = UpdateDialog(
                                requireActivity(),
                                info.versionId,
                                info.versionBody,
                                info.downloadUrl,
                                info.mustUpdate
                            )
                            updateDialog!!.show()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()


    }
    /**
     * Maps a view id to its view. The map is filled lazily by findView.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun findView(@IdRes id: Int): View? {
        // A missing view is not cached: the return null leaves before getOrPut stores anything, so
        // a later call searches again.
        return viewCache.getOrPut(id) {
            view?.findViewById(id) ?: return null
        }
    }
    override fun getLayoutId(): Int = R.layout.sj_fragment_home_new
    override fun onDestroyView() {
        super.onDestroyView()
        // The cache must be emptied here, or views from the destroyed hierarchy would be returned
        // after the view is recreated.
        clearViewCache()
    }
    override fun clearViewCache() {
        viewCache.clear()
    }

}
