/*
 * Plays a counting animation of a memory figure, then opens the finish screen with from_statu 1.
 * initData stores the scan time in prefs and initView compares it with the current time, so a
 * second visit within the window jumps straight to the finish screen. The back key is swallowed
 * while this screen is open.
 */
package com.xd.powersave.optimization.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.MathUtils
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.view.NumberAnimTextView
import kotlinx.android.synthetic.main.sj_activity_deep_clear.*
import java.util.Date
import java.util.Random

class KSDDeepClearActivity : BaseKSDActivity() {

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_deep_clear
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).statusBarDarkFont(false).init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "yjsdw_deepclear")
        // a deep scan within the last five minutes goes straight to the result page
        if (Date().time - PrefsUtil
                .getLong("deepscan_time") < 300 * 1000L
        ) {
            val intent = Intent(this, KSDFinishActivity::class.java)
            intent.putExtra("from_statu", 1)
            startActivity(intent)
            finish()
        }

        natv.setDuration(3000)
        // The early redirect above calls finish without returning; this check stops the animation
        // from being set up on a closing screen.
        if (isFinishing) {
            return
        }
        var totalMemory = PowerConfig.getInstance().speedFactor
        // nextInt(4) gives 0 to 3, so the figure drops by 0.1 to 0.4. For example, 3.0 minus 0.2
        // is 2.8, which is rounded to one decimal and saved back, so later visits start lower.
        val memory = totalMemory - (1 + Random().nextInt(4)) * 0.1
        totalMemory = MathUtils.round(memory, 1)
        PowerConfig.getInstance().speedFactor = totalMemory
        natv.animateTo(PowerConfig.getInstance().speedFactor.toString(), "0")
        natv.setPostfixString("GB")
        natv.setOnEndListener { onCountAnimEnd() }
    }

    private fun onCountAnimEnd() {
        // Keeps the finish screen from being opened when the activity is already closing.
        if (isFinishing) {
            return
        }
        intent = Intent(this, KSDFinishActivity::class.java)
        intent.putExtra("from_statu", 1)
        startActivity(intent)
        finish()
    }

    override fun initData() {
        PrefsUtil.put("deepscan_time", Date().time)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returning true for both the press and the release keeps the back key from reaching the
        // activity.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
