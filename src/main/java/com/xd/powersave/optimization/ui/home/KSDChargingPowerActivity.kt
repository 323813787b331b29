/*
 * Full-screen charging view that shows the live battery percent, a wave progress, a battery icon
 * chosen by level and an estimated time to full. initView counts each opening in prefs and
 * subscribes to the battery view model. Every percent event redraws the view and records the
 * percent with the current time in BatteryHistory. A disconnect event, the back icon and the back
 * key all set result code 401 and close the screen.
 */
package com.xd.powersave.optimization.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.model.KSDBatteryChangeEvent
import com.xd.powersave.optimization.model.KSDBatteryConnectEvent
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.BatteryHistory
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.view.WaveProgress
import com.xd.powersave.optimization.vm.KSDBatteryViewModel
import kotlinx.android.synthetic.main.sj_activity_charging_power.*

class KSDChargingPowerActivity : BaseKSDActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        PrefsUtil.put("isFirst1", true)
        iv_back.setOnClickListener {
            onBackClicked(it)
        }

        StatusBarHelper.setStatusBarPadding(this, rl_battery)
        // Adds one to the stored open count every time the view is built.
        PrefsUtil.put(
            "open_power_charging_count",
            PrefsUtil.getInt("open_power_charging_count") + 1
        )

        ViewModelProviders.of(this)
            .get(KSDBatteryViewModel::class.java)
            .run {
                connectLiveData.observe(this@KSDChargingPowerActivity, Observer {
                    onConnectChanged(it)
                })
                changeLiveData.observe(this@KSDChargingPowerActivity, Observer {
                    onPercentChanged(it)
                })
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_charging_power
    }

    override fun initData() {

    }

    private fun onBackClicked(backView: View) {
        setResult(401, Intent())
        finish()
    }

    private fun onConnectChanged(event: KSDBatteryConnectEvent) {
        if (!event.isConnected) {
            setResult(401, Intent())
            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun onPercentChanged(event: KSDBatteryChangeEvent) {
        val percent = event.percent
        tv_electricity.text = "${event.percent}%"
        main_wp.setValue(event.percent)
        main_wp.setMaxValue(100f)

        // The ranges run contiguously from 0 upward; a negative percent matches none of them and
        // leaves the previous icon in place.
        when (percent) {
            in 0..4 -> {
                iv_electricity.setImageResource(R.mipmap.ic_battery)
            }
            in 5..20 -> {
                iv_electricity.setImageResource(R.mipmap.ic_battery_one)
            }
            in 21..50 -> {
                iv_electricity.setImageResource(R.mipmap.ic_battery_two)
            }
            in 51..95 -> {
                iv_electricity.setImageResource(R.mipmap.ic_battery_three)
            }
            in 96..Int.MAX_VALUE -> {
                iv_electricity.setImageResource(R.mipmap.ic_battery_four)
            }
        }

        // For example, 37% gives (63 × 10) / 60 = 10.5 hours, formatted as 10小时30分钟.
        if (percent != 100) {
            // estimated at ten minutes per percent
            val remainingHours = (100 - percent) * 10f / 60
            val timeText = formatRemainingTime(remainingHours, 0)
            val styledTime = SpannableString(timeText)
            // Each span runs from the first character of a unit to just past its last, so 小时 and
            // 分钟 are drawn at 14dip (the true flag selects device-independent pixels) while the
            // numbers keep the view's own size. indexOf finds both units because the formatter
            // always emits both.
            styledTime.setSpan(
                AbsoluteSizeSpan(14, true),
                timeText.indexOf("小"),
                timeText.indexOf("时") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            styledTime.setSpan(
                AbsoluteSizeSpan(14, true),
                timeText.indexOf("分"),
                timeText.indexOf("钟") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_available_time.text = styledTime
            tv_available_time.visibility = View.VISIBLE
            tv_tip.text = "充电预估"
        } else {
            tv_available_time.visibility = View.GONE
            tv_tip.text = "已充满"
        }

        // Recorded on every event, including repeats of the same percent.
        BatteryHistory.record(System.currentTimeMillis(), event.percent)
    }

    // Only type 1 stores the hours through PowerConfig.setTempWarn, and this file passes 0, so
    // here the method only formats. Minutes are rounded, and both parts are printed as absolute
    // values.
    private fun formatRemainingTime(remainingTime: Float, type: Int): String {
        val hour = remainingTime.toInt()
        val min = Math.round((remainingTime - hour) * 60)
        if (type == 1) {
            PowerConfig.getInstance().setTempWarn(remainingTime)
        }
        return "${Math.abs(hour)}小时${Math.abs(min)}分钟"
    }

    // finish already closes the screen; super.onBackPressed still runs after it.
    override fun onBackPressed() {
        setResult(401, Intent())
        finish()
        super.onBackPressed()
    }

}
