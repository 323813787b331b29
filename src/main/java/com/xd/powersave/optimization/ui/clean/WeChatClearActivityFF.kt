/*
 * Shows a WeChat cache scan with four random cache amounts. Spinners turn while a banner slides in
 * and a counter climbs to the total. When the counter ends, the per-item sizes appear and a
 * WxClearTipDialog asks whether to clean. If a clean was confirmed less than five minutes ago
 * (wx_time in PrefsUtil), initView goes straight to FinishActivityFF instead. Confirming opens
 * WeChatAnimActivityFF and cancelling just finishes. JunkKey events are posted on EventBus during
 * data setup and on every pause.
 */
package com.xd.powersave.optimization.ui.clean

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.umeng.analytics.MobclickAgent
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.ui.clean.bean.JunkKey
import com.xd.powersave.optimization.ui.clean.dialog.WxClearTipDialog
import com.xd.powersave.optimization.ui.clean.scan.SizeConverter
import com.xd.powersave.optimization.ui.clean.scan.SizeFormatter
import com.xd.powersave.optimization.ui.clean.scan.SpinAnimator
import com.xd.powersave.optimization.view.NumberAnimTextView
import com.xd.powersave.optimization.util.PrefsUtil
import org.greenrobot.eventbus.EventBus
import java.util.Date

class WeChatClearActivityFF : BaseKSDActivity() {
    /**
     * Four byte counts, each set in initView to a random value from 10 MiB to just under 15 MiB,
     * then read by update() and showResult().
     */
    private var cacheOne: Long = 0
    private var cacheTwo: Long = 0
    private var cacheThree: Long = 0
    private var cacheFour: Long = 0

    /**
     * Swallowing the back key leaves rl_deep_back, the start button and the dialog as the only
     * ways to leave.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun initData() {
        EventBus.getDefault().post(JunkKey.getInstance("notifi"))
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(JunkKey.getInstance("show"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a still-queued update message so update() does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.yh_activity_wechart_clear
    }

    private fun update() {
        // Slides iv_yy_bg in from one own-width to the left over 3000 ms; fillAfter keeps it at
        // its final place.
        val translateAnimation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, -1f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f
        )
        translateAnimation.duration = 3000
        translateAnimation.fillAfter = true
        val iv = findViewById<ImageView>(R.id.iv_yy_bg)
        iv.startAnimation(translateAnimation)
        // The summed bytes go through SizeConverter.convert twice with 1024.0, and the result is
        // later shown with an "M" suffix.
        val totalMb = SizeConverter.convert(
            SizeConverter.convert(
                (cacheTwo + cacheOne + cacheThree + cacheFour).toDouble(),
                1024.0
            ), 1024.0
        )
        findViewById<NumberAnimTextView>(R.id.tv_wc_size).setDuration(3000)
        val totalMbText =
            SizeFormatter.formatNumber(totalMb)
        findViewById<NumberAnimTextView>(R.id.tv_wc_size).animateTo("0", totalMbText)
        // The same formatted text goes to showResult, so the total label matches the counter's
        // final value.
        findViewById<NumberAnimTextView>(R.id.tv_wc_size).setOnEndListener {
            showResult(
                this,
                totalMbText
            )
        }
    }


    /**
     * 动画结束,显示缓存大小并弹出清理确认框
     */
    private fun showResult(activity: WeChatClearActivityFF, totalData: String) {
        // The counter's end listener may arrive after finish(); returning avoids changing views or
        // showing a dialog on a finishing activity.
        if (activity.isFinishing) return
        // Result rows become visible and every spinner image is hidden.
        activity.findViewById<LinearLayout>(R.id.ll_total_cache).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.ll_total_cache_one).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.ll_total_cache_two).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.ll_total_cache_3).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.ll_total_cache_4).visibility = View.VISIBLE
        val iv_oval = activity.findViewById<ImageView>(R.id.iv_oval)
        iv_oval.visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.iv_oval_one).visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.iv_oval_two).visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.iv_oval_3).visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.iv_oval_4).visibility = View.INVISIBLE
        activity.findViewById<TextView>(R.id.tv_total_cache).setText(totalData + "M")
        activity.findViewById<TextView>(R.id.tv_cache)
            .setText(SizeFormatter.formatSize(cacheOne.toDouble()))
        activity.findViewById<TextView>(R.id.tv_cache_two)
            .setText(SizeFormatter.formatSize(cacheTwo.toDouble()))
        activity.findViewById<TextView>(R.id.tv_cache_3)
            .setText(SizeFormatter.formatSize(cacheThree.toDouble()))
        activity.findViewById<TextView>(R.id.tv_cache_4)
            .setText(SizeFormatter.formatSize(cacheFour.toDouble()))
        // The dialog total is formatSize applied to the byte sum, unlike the MiB text built in
        // update().
        val totalSize = SizeFormatter.formatSize(cacheOne + cacheTwo + cacheThree + cacheFour.toDouble())
        val dialog = WxClearTipDialog(this, totalSize)
        dialog.setOnClickListen(object : WxClearTipDialog.ClickCallback {
            override fun onSure() {
                // The saved confirm time starts the five-minute window that initView checks.
                PrefsUtil.put("wx_time", Date().time)
                val intent = Intent(activity, WeChatAnimActivityFF::class.java)
                activity.startActivity(intent)
                activity.finish()
            }

            override fun onCancel() {
                activity.finish()
            }
        })
        dialog.show()
    }

    /**
     * The obj value is never read; any message makes the handler call update().
     */
    fun sendUpdateMessage() {
        val message = Message()
        message.obj = 1
        handler.sendMessage(message)
    }

    /**
     * Handler() without a Looper binds to the looper of the thread that creates the activity,
     * which is the main thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            update()
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        // isFirst and isFirst2 are set to true on every open, before the recent-clean check.
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst2", true)
        MobclickAgent.onEvent(this, "paqlds_wxzq")
        // For example, a wx_time saved three minutes ago gives 180,000 ms, which is under 300,000,
        // so the finish screen opens instead of a scan.
        if (Date().time - PrefsUtil
                .getLong("wx_time") < 5 * 60 * 1000
        ) {
            val intent = Intent(this, FinishActivityFF::class.java)
            intent.putExtra("from_statu", 5)
            startActivity(intent)
            finish()
        } else {
            // The message is queued before the caches are assigned, but the handler runs it only
            // after initView returns, so update() sees the random values.
            sendUpdateMessage()
            // Math.random() lies in [0, 1), so each cache ranges from 10,485,760 bytes up to just
            // below 15,728,640 bytes.
            cacheOne = (Math.random().times(5.0 * 1024 * 1024) + 10.0 * 1024 * 1024).toLong()
            cacheTwo = (Math.random().times(5.0 * 1024 * 1024) + 10.0 * 1024 * 1024).toLong()
            cacheThree = (Math.random().times(5.0 * 1024 * 1024) + 10.0 * 1024 * 1024).toLong()
            cacheFour = (10.0 * 1024 * 1024 + Math.random().times(5.0 * 1024 * 1024)).toLong()
            SpinAnimator.spin(findViewById<ImageView>(R.id.iv_oval))
            SpinAnimator.spin(findViewById<ImageView>(R.id.iv_oval_one))
            SpinAnimator.spin(findViewById<ImageView>(R.id.iv_oval_two))
            SpinAnimator.spin(findViewById<ImageView>(R.id.iv_oval_3))
            SpinAnimator.spin(findViewById<ImageView>(R.id.iv_oval_4))
            findViewById<RelativeLayout>(R.id.rl_deep_back).setOnClickListener { v -> onBackClick(this, v) }
            findViewById<TextView>(R.id.tv_start_clear).setOnClickListener { v ->onStartClick(this, v) }

        }
    }

    /**
     * Opens the cleaning animation directly, without the dialog and without saving wx_time.
     */
    private fun onStartClick(activity: WeChatClearActivityFF,v: View) {
        val intent = Intent(activity, WeChatAnimActivityFF::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    private fun onBackClick(activity: WeChatClearActivityFF, v: View) {
        activity.finish()
    }
}
