/*
 * Shows battery status: charging state, percent, a health rating, a stored charge count, voltage,
 * temperature and current. A view model supplies two live data streams. The connect observer
 * records whether power is attached and relabels the percent line. The change observer updates the
 * percent and every other field, but it drops events whose percent equals the last one. Both
 * observers share the percent and isCharging fields, and all views are fetched through the caching
 * findView.
 */
package com.xd.powersave.optimization.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.model.KSDBatteryChangeEvent
import com.xd.powersave.optimization.model.KSDBatteryConnectEvent
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.vm.KSDBatteryViewModel

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource

class KSDBatteryHealthyActivity : BaseKSDActivity() {

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        val rlTop = findView(R.id.rl_top) as ConstraintLayout
        StatusBarHelper.setStatusBarPadding(this, rlTop)
        StatusBarHelper.setTransparent(this)

        // ViewModelProviders.of(this) scopes the view model to this activity, so both observers
        // below read from the same instance.
        val vModel = ViewModelProviders.of(this).get(KSDBatteryViewModel::class.java)
        // This shows the last percent stored by the change observer, which shows the percent again
        // when it changes.
        vModel.connectLiveData.observe(this, Observer<KSDBatteryConnectEvent> { event ->
            isCharging = event.isConnected
            // Until the first change event arrives, percent is still -1, so the line reads
            // "正在充电：-1%".
            if (isCharging) {
                (findView(R.id.tv_percent) as TextView).text = "正在充电：$percent%"
                (findView(R.id.tv_charging_way) as TextView).text = "充电中"
            } else {
                (findView(R.id.tv_percent) as TextView).text = "正在放电：$percent%"
                (findView(R.id.tv_charging_way) as TextView).text = "放电中"
            }
        })

        // Every field below is refreshed only when the percent changes. For example, a first event
        // at 80 differs from -1 and fills every view. A later event at 80 with a new temperature
        // returns early, so the old temperature stays on screen.
        vModel.changeLiveData.observe(this, Observer<KSDBatteryChangeEvent> { event ->
            if (percent == event.percent) {
                return@Observer
            } else {
                percent = event.percent
            }
            (findView(R.id.tv_percent) as TextView).text = (if (isCharging) "正在充电：" else "正在放电：") + "$percent%"

            // Only GOOD and COLD get the primary background and the normal icon. Any other health
            // code, including unknown, overheat or dead, falls to the red style.
            if (event.batteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
                (findView(R.id.tv_health) as TextView).text = "优秀"
                (findView(R.id.tv_healthy_state) as TextView).text = "优秀"
                (findView(R.id.ll_health) as LinearLayout).backgroundResource = R.drawable.shape_primary_r20
                (findView(R.id.iv_healthy) as ImageView).imageResource = R.mipmap.iv_battery_healthy_zan
            } else if (event.batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
                (findView(R.id.tv_health) as TextView).text = "良好"
                (findView(R.id.tv_healthy_state) as TextView).text = "良好"
                (findView(R.id.ll_health) as LinearLayout).backgroundResource = R.drawable.shape_primary_r20
                (findView(R.id.iv_healthy) as ImageView).imageResource = R.mipmap.iv_battery_healthy_zan
            } else {
                (findView(R.id.tv_health) as TextView).text = "较差"
                (findView(R.id.tv_healthy_state) as TextView).text = "较差"
                (findView(R.id.ll_health) as LinearLayout).backgroundResource = R.drawable.shape_healthy_red
                (findView(R.id.iv_healthy) as ImageView).imageResource = R.mipmap.iv_battery_healthy_zan_red
            }
            (findView(R.id.tv_charging_count) as TextView).text =
                PrefsUtil.getInt("open_power_charging_count").toString() + "次"
            (findView(R.id.tv_voltage) as TextView).text = event.batteryVoltage
            (findView(R.id.tv_temp) as TextView).text = event.batteryTem + "°C"

            // The current is queried on each accepted change event rather than taken from the
            // event itself.
            val batteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
            //当前电流 单位：微安，显示为毫安
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The value is divided by 1000 with long division before abs. For example,
                // -1234567 becomes -1234 and is shown as 1234mA, so the sign, and with it the flow
                // direction, is dropped. Below API 21 the text view is never written.
                var current =
                    batteryManager!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
                (findView(R.id.tv_electricity) as TextView).text = "${Math.abs(current / 1000)}mA"
            }

        })

        (findView(R.id.iv_back) as ImageView).setOnClickListener(::onBackClick)


    }

    /**
     * -1 marks that no change event has been handled yet, so the first real percent fails the
     * equality check and is shown.
     */
    private var percent = -1
    override fun initData() {

    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_battery_healthy
    }

    /**
     * Written by the connect observer and read by the change observer to pick the label prefix. It
     * stays false until the first connect event.
     */
    private var isCharging = false

    var viewCache = mutableMapOf<Int, View>()

    /**
     * The `return null` inside getOrPut leaves findView itself, so an id that is not found is not
     * cached and is looked up again on the next call.
     */
    override fun findView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

}
