/*
 * Shows a phone-cooling screen and then hands off to KSDFinishActivity with from_statu 11.
 * initView skips straight to that screen when the "cooling_time" stamp in PrefsUtil is under five
 * minutes old. Otherwise it animates the temperature text between PowerConfig's tempMax and
 * tempMin, and opens the result screen when that animation ends. initData stamps "cooling_time"
 * with the current time and posts "notifi" on EventBus, and onPause posts "show".
 */
package com.xd.powersave.optimization.ui.home

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import com.bumptech.glide.Glide
import com.umeng.analytics.MobclickAgent
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.model.KSDMessageWrap
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import kotlinx.android.synthetic.main.sj_hh_activity_cooling_phone.*
import org.greenrobot.eventbus.EventBus
import java.util.Date

class KSDPhoneHCoolingActivity : BaseKSDActivity() {


    override fun getLayoutId(): Int {
        return R.layout.sj_hh_activity_cooling_phone
    }

    private val countDownTimer: CountDownTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            if (isFinishing) {
                return
            }
        }
    }

    // The back key is swallowed on this screen
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
           true
        } else super.dispatchKeyEvent(event)
    }


    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "paqlds_dcjw")
        // Cooled down within the last five minutes: go straight to the result screen
        if (Date().time - PrefsUtil.getLong("cooling_time") < 1000 * 60 * 5) {
            intent = Intent(this, KSDFinishActivity::class.java)
            intent.putExtra("from_statu", 11)
            countDownTimer.cancel()
            startActivity(intent)
            finish()
        } else {
            StatusBarHelper.setStatusBarPadding(this, rl_cooling)
            ntv_tem.setDuration(5000)
            // Both bounds are passed as strings, and the 5000 ms duration set on the line above
            // governs how long the count runs before the end listener fires.
            ntv_tem.animateTo(PowerConfig.getInstance().tempMax.toString(),PowerConfig.getInstance().tempMin.toString())
            ntv_tem.setPostfixString("℃")
            ntv_tem.setOnEndListener {
                // Skips the launch when the activity is already finishing, so a closing screen
                // never starts a result screen.
                if (isFinishing) {
                    return@setOnEndListener
                }
                intent = Intent(this@KSDPhoneHCoolingActivity, KSDFinishActivity::class.java)
                intent.putExtra("from_statu", 11)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun initData() {
        // Records this visit, so a later initView within five minutes takes the shortcut branch.
        PrefsUtil.put("cooling_time",Date().time)
        EventBus.getDefault().post(KSDMessageWrap.getInstance("notifi"))
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(KSDMessageWrap.getInstance("show"))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        countDownTimer.cancel()
        finish()
        // Pauses Glide's pending image requests tied to this activity once it has been told to
        // finish.
        Glide.with(this).pauseRequests()
    }

}
