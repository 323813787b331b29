/*
 * Runs a timed three-step check screen. Tapping start resets every step row to a pending spinner,
 * then a one-second timer marks rows one and two done and marks row three done when it completes.
 * The button's label doubles as the run state, and the timer's Disposable is kept so that leaving
 * the screen stops pending view updates.
 */
package com.xd.powersave.optimization.ui.connect.netspeed

import android.os.Bundle
import android.view.View
import com.umeng.analytics.MobclickAgent
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.sy_activity_safe_speed.*
import java.util.concurrent.TimeUnit

/**
 * 连接 - 网络加速 - 安全检测 Activity
 */
class SafeSpeedActivityDS : BaseKSDActivity() {
    /**
     * Holds the latest run's timer. It is null until the first run, and each startScan overwrites
     * it.
     */
    private var timerSubscription: Disposable? = null

    override fun getLayoutId(): Int = R.layout.sy_activity_safe_speed
    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "aqtest")
        // Both flags are set to true every time the view is initialised, before any check runs.
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst2", true)

        StatusBarHelper.setStatusBarPadding(this, rl_main_top)

        ClickBinder.bind(iv_back, object : ClickBinder.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickBinder.bind(tv_start, object : ClickBinder.ClickListener {
            override fun onClick() {
                // The visible label decides whether a run is active. startScan sets it to "检测中",
                // so taps during a run reach the toast branch until doOnComplete sets "再次检测".
                if (tv_start.text.toString() == "开始检测" || tv_start.text.toString() == "再次检测") {
                    startScan()
                } else {
                    ToastUtil.show("正在检测中...")
                }
            }
        })
    }

    /**
     * intervalRange emits on a background scheduler by default, so observeOn moves each tick to
     * the main thread before any view is touched.
     */
    private fun startScan() {
        tv_start.text = "检测中"

        tv_progress_name_1.text = "待检查"
        tv_progress_name_2.text = "待检查"
        tv_progress_name_3.text = "待检查"

        iv_progress_complate_1.visibility = View.GONE
        iv_progress_complate_2.visibility = View.GONE
        iv_progress_complate_3.visibility = View.GONE

        progressbar_1.visibility = View.VISIBLE
        progressbar_2.visibility = View.VISIBLE
        progressbar_3.visibility = View.VISIBLE

        // Ticks 0..6 once per second: step 1 finishes at tick 2, step 2 at tick 4, step 3 on completion
        timerSubscription = Observable.intervalRange(0, 7, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { index ->
                when (index) {
                    2L -> {
                        tv_progress_name_1.text = "安全"
                        iv_progress_complate_1.visibility = View.VISIBLE
                        progressbar_1.visibility = View.GONE
                    }
                    4L -> {
                        tv_progress_name_2.text = "安全"
                        iv_progress_complate_2.visibility = View.VISIBLE
                        progressbar_2.visibility = View.GONE
                    }
                }
            }
            .doOnComplete {
                // Seven ticks spaced one second apart with no initial delay complete about six
                // seconds after the tap.
                tv_start.text = "再次检测"
                tv_progress_name_3.text = "安全"
                iv_progress_complate_3.visibility = View.VISIBLE
                progressbar_3.visibility = View.GONE
            }
            .subscribe()
    }

    override fun onBackPressed() {
        // onDestroy also disposes, which covers exits that do not pass through the back action.
        if (timerSubscription != null){
            timerSubscription?.dispose()
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timerSubscription != null){
            timerSubscription?.dispose()
        }
    }
}
