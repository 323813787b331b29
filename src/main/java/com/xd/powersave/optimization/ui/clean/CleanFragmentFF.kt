/*
 * Shows the cleaning home screen. When the view is built it fills the PowerConfig singleton with
 * random junk-size and speed-up figures, binds each tile to launch its activity with request code
 * 999 or 888, and draws the score and figures. Code 999 results redraw the score views, and 888
 * results only call refreshState. State is shared through PowerConfig and the PrefsUtil keys
 * "speed_time", "clear_opt_time", "clear_opt_score" and "cleanHand". The pointing-hand animation
 * stays on until the junk tile is tapped once.
 */
package com.xd.powersave.optimization.ui.clean

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.util.checkPermissions
import com.xd.powersave.optimization.util.getStoragePermissions
import com.xd.powersave.optimization.ui.base.BaseKSDFragment
import com.xd.powersave.optimization.ui.clean.battery.BatteryViewModel
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.HandFlagValue
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.ToastUtil
import org.jetbrains.anko.internals.AnkoInternals
import java.util.Locale
import kotlin.random.Random

/**
 * 清理类
 */
class CleanFragmentFF : BaseKSDFragment() {

    /**
     * Latest battery level from BatteryViewModel's observer; -1 until the first value arrives.
     */
    private var lastBatteryLevel = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_clean
    }

    override fun initData() {

    }

    override fun initView() {

        // Set true on every view creation and cleared again in onResume.
        PrefsUtil.put("isFirst3",true)
        StatusBarHelper.setStatusBarPadding(requireActivity(), requireView().findViewById(R.id.rl_home_all))
        // Shows the hand only while the stored "cleanHand" flag differs from HandFlagValue's
        // current value.
        setHandAnimation(true)

        //垃圾大小状态随机化
        val randomSize = Random.nextDouble(160.0) + 270.0
        PowerConfig.getInstance().rubbishSize = String.format(Locale.US, "%.2f", randomSize).toDouble()
        //手机加速状态随机化
        PowerConfig.getInstance().speedPercent = Random.nextInt(25) + 35

        // Resetting to 0 makes the speed-up tile's 10-minute check pass on the first tap, and it
        // also skips re-randomizing there, so the percent drawn above is the one shown.
        PrefsUtil.put("speed_time", 0L)


        // 初始化 ViewModel
        val viewModel = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        // Observing with the view's lifecycle drops the observer with the view, so a recreated view
        // does not add a second one.
        viewModel.batteryInfo.observe(viewLifecycleOwner) { info ->
            lastBatteryLevel = info.level
        }


        // Request code 999, so returning redraws the score, junk size and speed text.
        ClickBinder.bind(requireView().findViewById(R.id.iv_lijql), object : ClickBinder.ClickListener {
            override fun onClick() {
                startActivityForResult(
                    AnkoInternals.createIntent(
                        requireActivity(),
                        ClearOptActivityFF::class.java,
                        arrayOf()
                    ), 999
                )
            }
        })

        ClickBinder.bind(requireView().findViewById(R.id.rl_rubbish), object : ClickBinder.ClickListener {
            override fun onClick() {
                // Hides the hand and stores the flag, so later calls to setHandAnimation(true)
                // keep it hidden while HandFlagValue returns the same value.
                setHandAnimation(false)

                PrefsUtil.put("cleanHand", HandFlagValue.getValue())
                // A size of zero or below shows a toast instead of opening the junk cleaner.
                if (PowerConfig.getInstance().rubbishSize <= 0.0) {
                    ToastUtil.show("暂无垃圾可清理")
                    return
                }
                startActivityForResult(
                    AnkoInternals.createIntent(
                        requireActivity(),
                        ClearRubbishActivityFF::class.java,
                        arrayOf()
                    ), 999
                )
            }
        })

        ClickBinder.bind(requireView().findViewById(R.id.rl_speedup), object : ClickBinder.ClickListener {
            // If "speed_time" is within 600,000 ms of now, a toast is shown and nothing opens,
            // e.g. 5 minutes ago gives 300,000 ≤ 600,000.
            override fun onClick() {
                //您的手机状态已经很好了待会再来加速吧

                if (System.currentTimeMillis() - PrefsUtil.getLong("speed_time") <= 10 * 60 * 1000) {
                    ToastUtil.show("您的手机状态已经很好了待会再来加速吧")
                    return
                }
                // Draws a new 35 to 59 percent only when a timestamp is stored; at 0 the initView
                // value is kept.
                if (PrefsUtil.getLong("speed_time") > 0) {
                    PowerConfig.getInstance().speedPercent = Random.nextInt(25) + 35
                }
                startActivityForResult(
                    AnkoInternals.createIntent(
                        requireActivity(),
                        PhoneSpeedActivityFF::class.java,
                        arrayOf()
                    ), 999
                )
            }
        })

        ClickBinder.bind(requireView().findViewById(R.id.rl_sdql), object : ClickBinder.ClickListener {
            override fun onClick() {

                // The launch is placed in the callback passed to checkPermissions for the storage
                // permissions.
                requireActivity().checkPermissions(getStoragePermissions()) {

                    startActivityForResult(
                        AnkoInternals.createIntent(
                            requireActivity(),
                            DeepClearActivityFF::class.java,
                            arrayOf()
                        ), 999
                    )

                }
            }
        })

        // Images and videos share VideoPhotoActivityFF, told apart by "file_type" 2 or 3. Code 888
        // means a return calls only refreshState and does not call updateScoreViews.
        ClickBinder.bind(requireView().findViewById(R.id.ll_tpzq), object : ClickBinder.ClickListener {
            override fun onClick() {
                requireActivity().checkPermissions(getStoragePermissions()) {
                    startActivityForResult(
                        AnkoInternals.createIntent(
                            requireActivity(),
                            VideoPhotoActivityFF::class.java,
                            arrayOf("file_type" to 2)
                        ), 888
                    )
                }
            }
        })
        ClickBinder.bind(requireView().findViewById(R.id.ll_dspzq), object : ClickBinder.ClickListener {
            override fun onClick() {
                requireActivity().checkPermissions(getStoragePermissions()) {
                    startActivityForResult(
                        AnkoInternals.createIntent(
                            requireActivity(),
                            VideoPhotoActivityFF::class.java,
                            arrayOf("file_type" to 3)
                        ), 888
                    )
                }
            }
        })
        ClickBinder.bind(requireView().findViewById(R.id.ll_wxzq), object : ClickBinder.ClickListener {
            override fun onClick() {
                startActivityForResult(
                    AnkoInternals.createIntent(
                        requireActivity(),
                        WeChatClearActivityFF::class.java,
                        arrayOf()
                    ), 888
                )
            }
        })

        refreshState()
        updateScoreViews()
    }

    /**
     * true starts the Lottie hand from the "hand" assets if the flag check allows it. false hides
     * and pauses the hand without any check.
     */
    private fun setHandAnimation(show: Boolean) {
        if (show) {
            if (PrefsUtil.getString("cleanHand") != HandFlagValue.getValue()) {
                val lottieView = requireView().findViewById<LottieAnimationView>(R.id.lottie_hand)
                lottieView.visibility = View.VISIBLE
                lottieView.setImageAssetsFolder("hand/images")
                lottieView.setAnimation("hand/data.json")
                lottieView.playAnimation()
            }
        } else {
            val lottieView = requireView().findViewById<LottieAnimationView>(R.id.lottie_hand)
            lottieView.visibility = View.GONE
            lottieView.pauseAnimation()
        }
    }


    //更新UI显示
    private fun updateScoreViews() {

        // Keeps the stored score for 10 minutes after "clear_opt_time". After that a new score
        // from 65 to 79 is drawn and saved, so it survives until the next expiry.
        if (System.currentTimeMillis() - (PrefsUtil.getLong("clear_opt_time")) <= 10 * 60 * 1000) {
            requireView().findViewById<TextView>(R.id.tv_safe_score).text =
                PrefsUtil.getInt("clear_opt_score").toString()
        } else {
            val score = Random.nextInt(15) + 65
            PrefsUtil.put("clear_opt_score", score)
            requireView().findViewById<TextView>(R.id.tv_safe_score).text = score.toString()
        }

        // Double.toString drops trailing zeros, so 312.40 shows as "312.4MB".
        requireView().findViewById<TextView>(R.id.tv_rubbish_size).text =
            PowerConfig.getInstance().rubbishSize.toString() + "MB"
        requireView().findViewById<TextView>(R.id.tv_speedup).text =
            PowerConfig.getInstance().speedPercent.toString() + "%已占用"
    }

    //刷新界面状态
    private fun refreshState() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes refresh state, and only 999 also redraws the score views below.
        if (requestCode == 888 || requestCode == 999) {
            refreshState()

        }

        if (requestCode == 999) {
            updateScoreViews()

        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps the hand's frame, so onResume can continue it.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_hand).pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        val lottieView = requireView().findViewById<LottieAnimationView>(R.id.lottie_hand)
        // Restarts only a visible hand, so a hand hidden by the junk tile stays stopped.
        if (lottieView.visibility == View.VISIBLE) {
            lottieView.playAnimation()
        }
        // Clears the flag that initView set, so it reads true only between view creation and the
        // first resume.
        if (PrefsUtil.getBoolean("isFirst3")){
            PrefsUtil.put("isFirst3",false)

        }
    }

}
