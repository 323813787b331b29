/*
 * Shows a month calendar of charging history, plus the live battery percent with a time estimate.
 * initView subscribes to the battery view model's connect and change streams, then fills a
 * seven-column grid with the days of the current month. Each percent event updates the stored
 * percent and re-runs the connect handler with the stored connected flag, so the time text is
 * rebuilt from both pieces of state whichever event arrives. The month heading counts the entries
 * returned by BatteryHistory.getDays().
 */
package com.xd.powersave.optimization.ui.home

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.adapter.KSDChargingHistoryAdapter
import com.xd.powersave.optimization.model.KSDBatteryChangeEvent
import com.xd.powersave.optimization.model.KSDBatteryConnectEvent
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.BatteryHistory
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.view.BatteryPower3View
import com.xd.powersave.optimization.vm.KSDBatteryViewModel
import kotlinx.android.synthetic.main.sj_activity_charging_history.*
import java.util.Calendar
import java.util.Date

class KSDChargingHistoryActivity : BaseKSDActivity() {

    /**
     * -1 means no percent event has arrived yet; it is still compared against 100 and used in the
     * time estimates.
     */
    private var percent = -1
    /**
     * Last connect state, kept so that a percent change can redraw the estimate without waiting
     * for a new connect event.
     */
    private var connected = false

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_charging_history
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, rl_top)
        StatusBarHelper.setTransparent(this)

        PrefsUtil.put("isFirst1", true)
        ViewModelProviders.of(this)
            .get(KSDBatteryViewModel::class.java)
            .run {
                connectLiveData.observe(this@KSDChargingHistoryActivity, Observer {
                    onConnectChanged(it)
                })
                changeLiveData.observe(this@KSDChargingHistoryActivity, Observer {
                    onPercentChanged(it)
                })
            }


        iv_back.setOnClickListener {
            onBackClicked(it)
        }
        recycle_view.layoutManager = GridLayoutManager(this, 7)
        val adapter = KSDChargingHistoryAdapter()
        recycle_view.adapter = adapter

        Calendar.getInstance().also { calendar ->
            calendar.time = Date()
            tv_month.text =
                "${calendar.get(Calendar.MONTH) + 1}月健康充电${BatteryHistory.getDays().size}天"

            val realLastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH))
            // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so a month starting on a
            // Wednesday (4) gets three blank cells and day 1 lands in the fourth column of a
            // Sunday-first grid.
            val firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            val data = ArrayList<Int>()
            // blank cells before the first day of the month
            for (i in 0..(firstDayOfWeek - 1)) {
                // The range includes 0 but that pass is skipped, leaving exactly firstDayOfWeek
                // minus one entries of -1.
                if (i > 0) {
                    data.add(-1)
                }
            }
            for (day in 1..realLastDayOfMonth) {
                data.add(day)
            }
            // The list holds -1 for each blank and then 1 up to the month's last day; for example,
            // 3 blanks plus 31 days gives 34 cells.
            adapter.setData(data)
        }
    }

    /**
     * When connected, time to full is (100 - percent) × 10 minutes: 40% gives 10.0 hours, shown as
     * 10小时0分钟. When disconnected, time left is percent × 10 minutes: 40% gives 6.67 hours, shown
     * as 6小时40分钟. At 100% both branches show the full-charge text.
     */
    private fun onConnectChanged(event: KSDBatteryConnectEvent) {
        connected = event.isConnected
        if (connected) {
            if (percent == 100) {
                tv_time.text = "已充满"
            } else {
                // estimated at ten minutes per percent
                val remainingHours = (100 - percent) * 10f / 60
                tv_time.text = "预计需要${formatDuration(remainingHours)}充满"
            }
        } else {
            if (percent == 100) {
                tv_time.text = "已充满"
            } else {
                val remainingHours = percent * 10f / 60
                tv_time.text = "预计可用${formatDuration(remainingHours)}"
            }
        }
    }

    private fun onBackClicked(backView: View) {
        finish()
    }

    private fun onPercentChanged(event: KSDBatteryChangeEvent) {
        // The text, the battery view and the time estimate are updated only when the percent
        // actually changes.
        if (percent != event.percent) {
            percent = event.percent
            tv_percent.text = "$percent%"
            battery3.setProgress(percent)
            onConnectChanged(KSDBatteryConnectEvent(connected))
        }
    }

    override fun initData() {

    }

    /**
     * 2.5 becomes "2小时30分钟". Minutes are rounded, so float error cannot turn 40 into 39. abs prints a
     * negative duration as positive.
     */
    private fun formatDuration(duration: Float): String {
        val hour = duration.toInt()
        val min = Math.round((duration - hour) * 60)
        return "${Math.abs(hour)}小时${Math.abs(min)}分钟"
    }

}
