/*
 * Runs a timed speed-up screen: a percentage counter animates from 0 to 100 over four seconds
 * while an Rx interval emits four ticks one second apart. When the interval completes, the level
 * limit in PowerConfig is lowered by a random amount, the time is saved under "speed_time", and
 * FinishActivityFF opens. The interval handle is shared with onBackPressed and onPause, which
 * dispose it, so leaving early skips the finish step.
 */
package com.xd.powersave.optimization.ui.clean

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.view.NumberAnimTextView
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.config.PowerConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class PhoneSpeedActivityFF : BaseKSDActivity() {
    private var task: Disposable? = null
    private var isBusy = false
    /**
     * Amount taken off the level limit, set from Random.nextInt(9) + 3, so from 3 to 11.
     */
    private var baseValue = 0

    companion object {

        /**
         * Called from doOnComplete on the main thread; it reads the current limit and subtracts
         * baseValue, so a limit of 80 with baseValue 5 becomes 75.
         */
        private fun finishSpeedUp(activity: PhoneSpeedActivityFF) {

            (activity.findView(R.id.tv_stop) as TextView).visibility = View.GONE
            PowerConfig.getInstance()
                .setLevelLimit(PowerConfig.getInstance().getLevelLimit() - activity.baseValue)
            PrefsUtil.put("speed_time", System.currentTimeMillis())
            activity.openFinishPage()
        }

        private fun onTick(tick: Long?) {

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.yh_activity_phone_speed
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst3", true)
        StatusBarHelper.setStatusBarPadding(this, findView(R.id.rl_waste) as RelativeLayout)
        StatusBarHelper.setTransparent(this, false)
        ClickBinder.bind(findView(R.id.rl_waste) as RelativeLayout, object : ClickBinder.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickBinder.bind(findView(R.id.tv_stop) as TextView, object : ClickBinder.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        /*
* 加速
        */
        baseValue = Random.nextInt(9) + 3
        (findView(R.id.tv_speedup) as NumberAnimTextView).setDuration(4000)
        (findView(R.id.tv_speedup) as NumberAnimTextView).animateTo("0", "100")
        (findView(R.id.tv_speedup) as NumberAnimTextView).setPostfixString("%")
        startCountdown()
    }

    private fun startCountdown() {
        // Emits 0, 1, 2 and 3 with the first after one second, so completion comes at about four
        // seconds, in step with the 4000 ms counter animation.
        task = Observable.intervalRange(0, 4, 1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { tick -> onTick(tick) }
            .doOnComplete { finishSpeedUp(this@PhoneSpeedActivityFF) }
            .subscribe()
    }


    private fun openFinishPage() {
        // Closing this screen after starting the next keeps it out of the back stack.
        startActivity<FinishActivityFF>("from_statu" to 3)
        isBusy = false
        finish()
    }

    override fun onBackPressed() {
        if (!isBusy) {
            task?.dispose()
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Disposing here means a paused screen never reaches finishSpeedUp, so neither the limit
        // nor "speed_time" changes.
        task?.dispose()
        isBusy = false
        finish()
    }

    // Views already looked up, by resource id
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Found views are kept in viewCache; a null lookup is not stored, so a missing id is searched
     * again on every call.
     */
    override fun findView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view == null) return view
            viewCache[resId] = view
        }
        return view
    }
}
