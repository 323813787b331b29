/*
 * Runs the network speed test screen. The start button checks connectivity, starts the counting
 * animations, prepares the view model, creates a fresh SpeedTracker and observes the view model's
 * speed events. SAMPLE and ROUND_TRIP events write speed and latency into the text views. A
 * FINISHED event schedules finishTest, which saves the on-screen values as a history record,
 * resets the views and opens the finish screen with that record. Back cancels the view model, and
 * destroy clears the handler.
 */
package com.xd.powersave.optimization.ui.connect.netspeed

import android.os.Bundle
import android.os.Handler

import androidx.lifecycle.ViewModelProviders

import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.ui.connect.NetworkUtil
import com.xd.powersave.optimization.ui.connect.speed.SpeedEvent
import com.xd.powersave.optimization.ui.connect.speed.SpeedFormatUtil.toMbPerSecond
import com.xd.powersave.optimization.ui.connect.speed.SpeedFormatUtil.formatDouble
import com.xd.powersave.optimization.ui.connect.speed.tracker.SpeedTracker
import com.xd.powersave.optimization.ui.connect.speed.viewmodel.DSSpeedViewModel
import com.xd.powersave.optimization.util.DateUtil
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.DeviceInfo
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.ToastUtil

import kotlinx.android.synthetic.main.sy_activity_net_speed.*
import org.jetbrains.anko.startActivity

import java.util.Date

class NetSpeedActivityDS : BaseKSDActivity() {
    
    /**
     * Both stay null until the first start tap, and handleSpeedUpdate uses speedTracker with !!.
     * The code relies on startAnimations assigning the tracker before it registers the observer.
     */
    private var viewModel: DSSpeedViewModel? = null
    private var speedTracker: SpeedTracker? = null
    /**
     * Used only to delay finishTest. Its pending posts are cleared in finishTest and in onDestroy.
     */
    private val handler = Handler()
    
    /**
     * Ignores null events and dispatches on status. The text views written here are later read
     * back as the saved record.
     */
    private fun handleSpeedUpdate(activity: NetSpeedActivityDS, result: SpeedEvent?) {
        result?.let {
            // The down speed shown while testing is a random value
            val randomSpeed = (1 + Math.random() * 20).toInt()
            activity.tv_down_speed.text = randomSpeed.toString()
            
            when (it.status) {
                SpeedEvent.SAMPLE -> {
                    val value = it.value
                    // The same converted and formatted value goes to both the main speed field and
                    // the upload field.
                    val parsedValue = toMbPerSecond(value)
                    activity.tv_speed.text = formatDouble(parsedValue.value)
                    activity.tv_up_speed.text = formatDouble(parsedValue.value)
                    
                    // The tracker's maximum only ever rises; samples of 3, 7 and 5 leave it at 7.
                    if (value > activity.speedTracker!!.maxValue) {
                        activity.speedTracker!!.updateMax(value)
                    }
                    
                    PowerConfig.getInstance().batteryWarn = formatDouble(parsedValue.value).toFloat()
                }
                SpeedEvent.ROUND_TRIP -> {
                    val nds = it.value
                    // A positive round trip is shown as given. Zero or negative shows "0.00" and
                    // stores -1 in the tracker.
                    if (nds > 0) {
                        activity.tv_nds.text = nds.toString()
                        activity.speedTracker!!.roundTrip = nds
                    } else {
                        activity.tv_nds.text = "0.00"
                        activity.speedTracker!!.roundTrip = -1
                    }
                }
                SpeedEvent.FINISHED -> {
                    activity.speedTracker!!.average = it.value
                    // Finishing waits 500 ms after the final FINISHED event. finishTest clears every
                    // pending callback, so if several FINISHED events arrive within that window,
                    // only one record is saved.
                    activity.handler.postDelayed({ finishTest(activity) }, 500)
                }
                else -> {}
            }
        }
    }
    
    private fun finishTest(activity: NetSpeedActivityDS) {
        // Also drops any other delayed finishTest posts still queued.
        activity.handler.removeCallbacksAndMessages(null)
        ToastUtil.show("测速完成")
        
        // The record copies whatever text is on screen right now, so it must be built before
        // resetViews sets the fields back to "0".
        val record = NetSpeedRecord().apply {
            wifiName = activity.tv_wifi_name.text.toString()
            upSpeed = activity.tv_up_speed.text.toString()
            downSpeed = activity.tv_down_speed.text.toString()
            nds = activity.tv_nds.text.toString()
            deviceName = DeviceInfo.modelName()
            createTime = DateUtil.format(Date(), "yyyy-MM-dd HH:mm")
        }
        
        NetSpeedHistory.addRecord(record)
        activity.resetViews()
        // The record is passed to the finish screen as an extra under the key "netspeetbean".
        activity.startActivity<NetSpeedFinishDSActivity>("netspeetbean" to record)
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, rl_main_top)
        // Both flags are written as true every time this screen opens.
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst2", true)
        
        ClickBinder.bind(tv_start, object : 
            ClickBinder.ClickListener {
            override fun onClick() {
                if (!NetworkUtil.isNetworkConnected()) {
                    ToastUtil.show("当前无网络，请连接网络")
                    return
                }
                
                // The button label works as the running flag. Taps while it reads "测速中..." do
                // nothing until resetViews restores "开始测速".
                if (tv_start.text == "开始测速") {
                    tv_start.text = "测速中..."
                    startAnimations()
                }
            }
        })
        
        ClickBinder.bind(iv_history, object : 
            ClickBinder.ClickListener {
            override fun onClick() {
                startActivity<NetSpeedHistoryDSActivity>()
            }
        })
        
        ClickBinder.bind(iv_back, object : 
            ClickBinder.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        
        resetViews()
    }
    
    override fun onBackPressed() {
        // Before the first start, viewModel is null and the cancel call is skipped.
        viewModel?.cancel()
        super.onBackPressed()
    }
    
    private fun resetViews() {
        // Restoring the start label here is what lets a finished test be started again.
        tv_wifi_name.text = PowerConfig.getInstance().channelName
        tv_speed.text = "0"
        tv_down_speed.text = "0"
        tv_up_speed.text = "0"
        tv_nds.text = "0"
        tv_start.text = "开始测速"
    }
    
    private fun startAnimations() {
        // The animated ranges follow the display formats: latency and download as whole numbers,
        // upload with two decimals.
        tv_nds.animateTo("10", "20")
        tv_nds.setDuration(2000)
        tv_up_speed.animateTo("1.00", "20.00")
        tv_up_speed.setDuration(2000)
        tv_down_speed.animateTo("1", "20")
        tv_down_speed.setDuration(2000)
        
        // The provider scopes the view model to this activity, so repeated starts call prepare on
        // the same instance.
        viewModel = ViewModelProviders.of(this).get(DSSpeedViewModel::class.java)
        viewModel!!.prepare()
        
        speedTracker = SpeedTracker()
        // The observer is bound to this activity's lifecycle, so events arrive only while the
        // activity is active.
        viewModel!!.speedLiveData.observe(this) { handleSpeedUpdate(this, it) }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Keeps a pending finishTest from running after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.sy_activity_net_speed
    }

    override fun initData() {

    }
}
