/*
 * Shows a completion screen after a phone task, titled from the "from_statu" intent extra, with
 * three follow-up entries that each go through checkPermissions with the storage permission list
 * before opening another screen. initData plays a Lottie hand hint. The deep-clean entry hides the
 * hint and saves HandFlagValue's current value under "finishHand", so later visits skip the hint
 * until that value changes. Deep clean closes this screen after launching, while the video and
 * image entries leave it open.
 */
package com.xd.powersave.optimization.ui.clean

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.util.getStoragePermissions
import com.xd.powersave.optimization.util.checkPermissions
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.HandFlagValue
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import org.jetbrains.anko.startActivity

class FinishActivityFF : BaseKSDActivity() {
    override fun getLayoutId(): Int {
        return R.layout.yh_activity_activity_finish
    }

    override fun initView(savedInstanceState: Bundle?) {
        val titleBar = findViewById<RelativeLayout>(R.id.rl_com_title)
        StatusBarHelper.setStatusBarPadding(this, titleBar)
        StatusBarHelper.setTransparent(this, false)

        // A missing extra defaults to 1, so the screen then shows the phone-optimization title.
        val from = intent.getIntExtra("from_statu", 1)
        when (from) {
            1 -> {
                findViewById<TextView>(R.id.tv_common_title).setText("手机优化完成")
            }
            2 -> {
                findViewById<TextView>(R.id.tv_common_title).setText("清理垃圾完成")
            }
            3 -> {
                findViewById<TextView>(R.id.tv_common_title).setText("手机加速完成")
            }
            4 -> {
                findViewById<TextView>(R.id.tv_common_title).setText("电池修复完成")
            }
            5 -> {
                findViewById<TextView>(R.id.tv_common_title).setText("微信专清完成")
            }
            else -> {
                // Any code outside 1 to 5 reuses the battery-repair title of case 4.
                findViewById<TextView>(R.id.tv_common_title).setText("电池修复完成")
            }
        }

        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener {
            finish()
        }

        ClickBinder.bind(findViewById<LinearLayout>(R.id.ll_sdql), object: ClickBinder.ClickListener {
            override fun onClick() {
                checkPermissions(getStoragePermissions()) {
                    showHandAnimation(false)
                    // The flag is saved before finish(), so a later instance's initData compares
                    // against it and does not show the hint.
                    PrefsUtil.put("finishHand", HandFlagValue.getValue())
                    startActivity<DeepClearActivityFF>()
                    finish()
                }
            }
        })

        ClickBinder.bind(findViewById<LinearLayout>(R.id.ll_dspzq), object: ClickBinder.ClickListener {
            override fun onClick() {
                checkPermissions(getStoragePermissions()) {
                    // Unlike deep clean, this entry does not call finish(), so the finish screen
                    // stays below the new one.
                    startActivity<VideoPhotoActivityFF>("file_type" to 3)
                }
            }
        })

        ClickBinder.bind(findViewById<LinearLayout>(R.id.ll_tpzq), object: ClickBinder.ClickListener {
            override fun onClick() {
                checkPermissions(getStoragePermissions()) {
                    startActivity<VideoPhotoActivityFF>("file_type" to 2)
                }
            }
        })
    }

    override fun initData() {
        showHandAnimation(true)
    }

    private fun showHandAnimation(toShow: Boolean) {
        if (!toShow) {
            // The view is hidden and its playback is cancelled, so no animation keeps running
            // behind the screen that opens next.
            findViewById<LottieAnimationView>(R.id.lottie_hand).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lottie_hand).cancelAnimation()
            return
        }

        // The hand hint is only shown while the stored flag differs from the current value
        if (PrefsUtil.getString("finishHand") != HandFlagValue.getValue()) {
            findViewById<LottieAnimationView>(R.id.lottie_hand).visibility = View.VISIBLE
            // The image folder is set before the animation JSON is loaded, so the images the JSON
            // refers to are looked up under hand/images.
            findViewById<LottieAnimationView>(R.id.lottie_hand).imageAssetsFolder = "hand/images"
            findViewById<LottieAnimationView>(R.id.lottie_hand).setAnimation("hand/data.json")
            findViewById<LottieAnimationView>(R.id.lottie_hand).playAnimation()
        }
    }
}
