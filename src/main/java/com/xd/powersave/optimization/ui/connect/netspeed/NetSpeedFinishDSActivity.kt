/*
 * Shows the result of one network speed test passed in through the intent, and offers a button
 * that opens SafeSpeedActivityDS. initView fills the text views from the NetSpeedRecord extra, and
 * initData then decides whether to play the hand hint animation. The hint and the button share the
 * "safeHand" preference: tapping the button stores HandFlagValue's current value, so later visits
 * compare equal and skip the hint.
 */
package com.xd.powersave.optimization.ui.connect.netspeed

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.gyf.immersionbar.ImmersionBar
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.view.NumberAnimTextView
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.HandFlagValue
import com.xd.powersave.optimization.util.StatusBarHelper
import org.jetbrains.anko.startActivity

class NetSpeedFinishDSActivity : BaseKSDActivity() {

    override fun getLayoutId(): Int = R.layout.ydt_activity_net_speed_finish

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById<FrameLayout>(R.id.rl_main_top))
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()

        // When the extra is absent, every text view keeps whatever the layout gives it.
        val obj = intent.getSerializableExtra("netspeetbean")
        if (obj != null) {
            // Any non-null extra is cast straight to NetSpeedRecord, so callers must put exactly
            // that type under this key.
            val netSpeedBean = obj as NetSpeedRecord
            findViewById<TextView>(R.id.tv_wifi_name).setText(netSpeedBean.wifiName)
            findViewById<NumberAnimTextView>(R.id.tv_down_speed).setText(netSpeedBean.downSpeed)
            findViewById<NumberAnimTextView>(R.id.tv_up_speed).setText(netSpeedBean.upSpeed)
            findViewById<NumberAnimTextView>(R.id.tv_nds).setText(netSpeedBean.nds)
            findViewById<TextView>(R.id.tv_create_time).setText(netSpeedBean.createTime)
            findViewById<TextView>(R.id.tv_device_model).setText(netSpeedBean.deviceName)
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        updateHandAnimation(true)
        findViewById<TextView>(R.id.tv_to_safe).setOnClickListener {
            updateHandAnimation(false)
            // Storing the current flag before leaving means that on the next visit the check in
            // updateHandAnimation finds a match and leaves the hint hidden.
            PrefsUtil.put("safeHand", HandFlagValue.getValue())
            startActivity<SafeSpeedActivityDS>()
        }
    }

    // Shows the hand hint unless the stored "safeHand" value already matches the current one.
    private fun updateHandAnimation(show: Boolean) {
        if (show) {
            val storedHand = PrefsUtil.getString("safeHand")
            // A new value from HandFlagValue makes the hint play again even after it was dismissed
            // once.
            if (!storedHand.equals(HandFlagValue.getValue())) {
                findViewById<LottieAnimationView>(R.id.lottie_hand).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lottie_hand).setImageAssetsFolder("hand/images")
                findViewById<LottieAnimationView>(R.id.lottie_hand).setAnimation("hand/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_hand).playAnimation()
            }
        } else {
            // Hiding also pauses the animation so it does not keep running while invisible.
            findViewById<LottieAnimationView>(R.id.lottie_hand).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lottie_hand).pauseAnimation()
        }
    }
}
