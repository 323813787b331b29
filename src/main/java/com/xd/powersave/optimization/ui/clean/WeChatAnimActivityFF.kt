/*
 * Counts the shared scale ratio down to zero over three seconds, then replaces itself with
 * FinishActivityFF carrying from_statu 5. The back key is consumed in dispatchKeyEvent, so the
 * only way out is the counter's end listener.
 */
package com.xd.powersave.optimization.ui.clean

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.bumptech.glide.Glide
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.view.NumberAnimTextView
import com.xd.powersave.optimization.util.StatusBarHelper

class WeChatAnimActivityFF : BaseKSDActivity() {

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.yh_activity_wechat_anim
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById(R.id.rl_we_chat_clear))
        // setDuration is called before animateTo so the count uses 3000 ms; animateTo gets the
        // start text (scaleRatio as a string) first and the end text "0" second.
        findViewById<NumberAnimTextView>(R.id.natv).setDuration(3000)
        findViewById<NumberAnimTextView>(R.id.natv).animateTo(PowerConfig.getInstance().scaleRatio.toString(), "0")
        findViewById<NumberAnimTextView>(R.id.natv).setOnEndListener {
            navigateToFinish(this)
        }
    }

    /**
     * 完成动画,进入完成界面
     */
    private fun navigateToFinish(activity: WeChatAnimActivityFF) {
        // The end listener can run after the activity has begun finishing; returning here keeps a
        // late callback from opening a second finish screen.
        if (activity.isFinishing) return
        // The new Intent is stored in the activity's own intent property and then started from
        // there.
        activity.intent = Intent(activity, FinishActivityFF::class.java)
        activity.intent.putExtra("from_statu", 5)
        activity.startActivity(activity.intent)
        activity.finish()
    }

    /**
     * dispatchKeyEvent returns true for KEYCODE_BACK before reaching super, so the hardware back
     * key does not lead here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        Glide.with(this).pauseRequests()
    }
}
