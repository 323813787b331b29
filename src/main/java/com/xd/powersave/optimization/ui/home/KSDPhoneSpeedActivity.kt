/*
 * Runs a two-second phone speed-up screen and then opens KSDFinishActivity with from_statu 2.
 * initView skips straight to that screen when the "speed_time" stamp in PrefsUtil is under five
 * minutes old. Otherwise it stores a random "net_speed" and starts countDownTimer, whose onFinish
 * does the hand-off. initData stamps "speed_time" with the current time.
 */
package com.xd.powersave.optimization.ui.home

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.PrefsUtil
import java.util.Date
import java.util.Random

class KSDPhoneSpeedActivity : BaseKSDActivity() {

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_phone_speed
    }

    // The back key is swallowed on this screen
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.dispatchKeyEvent(event)
    }

    /**
     * Runs for 2000 ms with 1000 ms ticks, and only onFinish acts; it checks isFinishing first, so
     * a closing activity opens nothing.
     */
    private val countDownTimer: CountDownTimer = object : CountDownTimer(2000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            if (isFinishing) {
                return
            }
            intent = Intent(this@KSDPhoneSpeedActivity, KSDFinishActivity::class.java)
            intent.putExtra("from_statu", 2)
            startActivity(intent)
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "yjsdw_phonespeed")
        // Sped up within the last five minutes: go straight to the result screen
        if (Date().time - PrefsUtil.getLong("speed_time") < 1000 * 60 * 5) {
            intent = Intent(this, KSDFinishActivity::class.java)
            intent.putExtra("from_statu", 2)
            startActivity(intent)
            countDownTimer.cancel()
            finish()
        } else {
            // nextInt(10) yields 0..9, so net_speed lands in 15..24; for example, a draw of 7
            // stores 22.
            PrefsUtil.put("net_speed", Random().nextInt(10) + 15)
            countDownTimer.start()
        }
    }

    override fun initData() {
        PrefsUtil.put("speed_time", Date().time)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        countDownTimer.cancel()
        finish()
        Glide.with(this).pauseRequests()
    }

}
