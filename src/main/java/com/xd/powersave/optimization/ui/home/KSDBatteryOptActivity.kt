/*
 * Runs the power-saving animation screen, then hands off to KSDFinishActivity with "from_statu"
 * set to 3. If the previous run saved a time less than five minutes ago, it skips straight to that
 * handoff. Otherwise a counter animates 0 to 100 over 3 s. When it ends, a second Lottie animation
 * plays while a 3 s timer runs, and the timer's finish opens the next screen. Back presses are
 * swallowed throughout.
 */
package com.xd.powersave.optimization.ui.home

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.model.KSDMessageWrap
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.view.NumberAnimTextView

import java.util.Date

import org.greenrobot.eventbus.EventBus

class KSDBatteryOptActivity : BaseKSDActivity() {

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).statusBarDarkFont(false).init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "yjsdw_battery")
        // 5 * 60 * 1000 = 300000 ms. A time saved 120000 ms ago skips the animation, while one
        // saved 400000 ms ago runs it.
        if (Date().time - PrefsUtil.getLong("battery_time") < 5 * 60 * 1000) {
            //如果5分钟内连续使用则不进行清理 直接进入页面提示正在省电中
            setIntent(Intent(this, KSDFinishActivity::class.java))
            intent.putExtra("from_statu", 3)
            startActivity(intent)
            finishTimer.cancel()
            finish()
        } else {
            StatusBarHelper.setStatusBarPadding(this, findView(R.id.rl_battery) as RelativeLayout)
            (findView(R.id.iv_battery_opt) as LottieAnimationView).setAnimation("cqsdsm.json")
            (findView(R.id.iv_battery_opt) as LottieAnimationView).playAnimation()
            (findView(R.id.tv_per) as NumberAnimTextView).setDuration(3000)
            (findView(R.id.tv_per) as NumberAnimTextView).animateTo("0", "100")
            (findView(R.id.tv_per) as NumberAnimTextView).setPostfixString("%")
            (findView(R.id.tv_per) as NumberAnimTextView).setOnEndListener {
                // This guard keeps the timer from starting once the activity is already finishing.
                if (isFinishing) return@setOnEndListener
                finishTimer.start()
                (findView(R.id.tv_per) as NumberAnimTextView).visibility = View.INVISIBLE
                (findView(R.id.tv_battery_text2) as TextView).visibility = View.INVISIBLE
                (findView(R.id.iv_battery_opt) as LottieAnimationView).setAnimation("cqsdql.json")
                (findView(R.id.iv_battery_opt) as LottieAnimationView).playAnimation()
            }
        }
    }

    /**
     * Being a property, the timer exists from construction, so initView can call cancel on it in
     * the skip path. onTick does nothing, and only onFinish matters, 3000 ms after start.
     */
    private val finishTimer = object : CountDownTimer(3000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // This guard prevents a second start of KSDFinishActivity if the activity is already
            // finishing when the timer ends.
            if (isFinishing) return
            setIntent(Intent(this@KSDBatteryOptActivity, KSDFinishActivity::class.java))
            intent.putExtra("from_statu", 3)
            startActivity(intent)
            finish()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The back key is consumed at dispatch, so it never reaches the normal back handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Left empty so that a back press that does get here closes nothing.
     */
    override fun onBackPressed() {

    }

    override fun initData() {
        //保存清理时间 如果5分钟内连续使用则不进行清理
        PrefsUtil.put("battery_time", Date().time)
        // This posts a KSDMessageWrap carrying "notifi" to subscribers on the default EventBus.
        EventBus.getDefault().post(KSDMessageWrap.getInstance("notifi"))
    }

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_battery_opt
    }

    var viewCache = mutableMapOf<Int, View>()

    override fun findView(id: Int): View? {
        // The lambda's `return null` exits findView, so ids that are not found are never cached.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

}
