/*
 * Runs a timed scan-and-clean screen. On open it reads the stored rubbish size from PowerConfig
 * and animates a counter up to it in five staged steps, then offers cleaning. The stop button's
 * label doubles as the screen state, so a tap either leaves, opens WxClearTipDialog to confirm, or
 * does nothing. Confirming starts a second timed sequence that slides five rows away, zeroes the
 * stored size and hands off to FinishActivityFF. Both sequences share one Disposable, which back
 * and destroy dispose so that no tick touches views after the screen is gone.
 */
package com.xd.powersave.optimization.ui.clean

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.ui.clean.dialog.WxClearTipDialog
import com.xd.powersave.optimization.ui.connect.speed.ScreenUtil
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.yh_activity_clear_rubbish.*
import org.jetbrains.anko.startActivity
import java.util.Locale
import java.util.concurrent.TimeUnit

class ClearRubbishActivityFF : BaseKSDActivity() {

    /**
     * Holds whichever timed sequence ran last. The clean sequence overwrites it only after the
     * scan sequence has completed, because the confirm label is set only in showScanFinished.
     */
    private var cancelTask: Disposable? = null
    /**
     * One tenth of the stored size, rounded to two places; the scan steps count up in multiples of
     * it.
     */
    private var rubbishSize: Double = 0.0
    /**
     * Only the most recent slide animator is kept, since each slide tick replaces it.
     */
    private var animator: ValueAnimator? = null
    private var backLocked: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.yh_activity_clear_rubbish
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are set to true every time the view is initialised.
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst3", true)
        StatusBarHelper.setStatusBarPadding(this, rl_waste)
        StatusBarHelper.setTransparent(this, false)
        ClickBinder.bind(rl_waste, object : ClickBinder.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickBinder.bind(tv_stop, object : ClickBinder.ClickListener {
            override fun onClick() {
                val activity = this@ClearRubbishActivityFF

                // The label acts as the state: "停止" leaves and "放心清理" asks for confirmation. "清理中"
                // matches neither branch, so taps during cleaning do nothing.
                if (tv_stop.text.toString().equals("停止")) {
                    onBackPressed()
                } else if (tv_stop.text.toString().equals("放心清理")) {
                    // The dialog is given the counter's displayed text rather than rubbishSize.
                    WxClearTipDialog(activity, tv_rubbish_size.text.toString()).apply {
                        setOnClickListen(object : WxClearTipDialog.ClickCallback {
                            override fun onSure() {
                                activity.tv_stop.setText("清理中")
                                activity.tv_scan_finish1.setText("清理中")
                                activity.tv_scan_finish2.setText("清理中")
                                // The labels change before the slide sequence starts, so a second
                                // tap on tv_stop finds "清理中" and is ignored.
                                activity.startSlideOutAnimations()
                            }

                            override fun onCancel() {
                            }
                        })
                    }.show()
                }
            }
        })
        rubbishSize = String.format(Locale.US, "%.2f", PowerConfig.getInstance().rubbishSize / 10.0).toDouble()
        tv_rubbish_size.setDuration(1600)
        // The first step counts from zero up to the base value.
        tv_rubbish_size.animateTo("0.00", rubbishSize.toString())
        tv_rubbish_size.setPostfixString("MB")
        startProgressAnimation()
    }

    // Slides one row out per second, then opens the finish page.
    private fun startSlideOutAnimations() {
        val activity = this@ClearRubbishActivityFF
        // Emits ticks 0 to 5 at 0, 1000 … 5000 ms. Only ticks 0 to 4 slide a row, so tick 5 gives
        // the last one-second slide time to end before completion.
        cancelTask = Observable.intervalRange(0, 6, 0, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    onSlideTick(activity, it)
                }.doOnComplete {
                    onSlideFinished(activity)
                }.subscribe()
    }

    private fun onSlideFinished(activity: ClearRubbishActivityFF) {
        // The stored size is zeroed before the hand-off, so a later open of this screen reads 0.0
        // unless the value is set again.
        PowerConfig.getInstance().rubbishSize = 0.0
        activity.startFinishActivity()
    }

    private fun onSlideTick(activity: ClearRubbishActivityFF, tick: Long?) {

        if (tick == 0L) {
            // Each row slides right by ScreenUtil.getSlideDistance() over one second, matching the
            // tick spacing.
            activity.animator = ObjectAnimator.ofFloat(activity.ll_hclj, "translationX", 0f, ScreenUtil.getSlideDistance())
            activity.animator?.setDuration(1000)
            activity.animator?.start()
        } else if (tick == 1L) {
            activity.animator = ObjectAnimator.ofFloat(activity.ll_xzcl, "translationX", 0f, ScreenUtil.getSlideDistance())
            activity.animator?.setDuration(1000)
            activity.animator?.start()
        } else if (tick == 2L) {
            activity.animator = ObjectAnimator.ofFloat(activity.ll_gglj, "translationX", 0f, ScreenUtil.getSlideDistance())
            activity.animator?.setDuration(1000)
            activity.animator?.start()
        } else if (tick == 3L) {
            activity.animator = ObjectAnimator.ofFloat(activity.ll_wyazb, "translationX", 0f, ScreenUtil.getSlideDistance())
            activity.animator?.setDuration(1000)
            activity.animator?.start()
        } else if (tick == 4L) {
            activity.animator = ObjectAnimator.ofFloat(activity.ll_qtlj, "translationX", 0f, ScreenUtil.getSlideDistance())
            activity.animator?.setDuration(1000)
            activity.animator?.start()
        }

    }

    // Simulated scan: every other tick completes one step and raises the counted size.
    private fun startProgressAnimation() {
        iv_progress_complate_1.visibility = View.GONE
        iv_progress_complate_2.visibility = View.GONE
        iv_progress_complate_3.visibility = View.GONE
        iv_progress_complate_4.visibility = View.GONE
        iv_progress_complate_5.visibility = View.GONE

        progressbar_1.visibility = View.VISIBLE
        progressbar_2.visibility = View.VISIBLE
        progressbar_3.visibility = View.VISIBLE
        progressbar_4.visibility = View.VISIBLE
        progressbar_5.visibility = View.VISIBLE

        val activity = this@ClearRubbishActivityFF
        // Emits ticks 0 to 9, the first at 800 ms and then every 800 ms. Odd ticks 1, 3, 5 and 7
        // (1600 to 6400 ms) finish steps 1 to 4, and even ticks do nothing. Completion after tick
        // 9 (8000 ms) finishes step 5. Ticks are moved to the main thread before they touch views.
        cancelTask = Observable.intervalRange(0, 10, 800, 800, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    onProgressTick(activity, it)
                }.doOnComplete {
                    showScanFinished(activity)
                }.subscribe()
    }

    private fun onProgressTick(activity: ClearRubbishActivityFF, tick: Long?) {
        // With rubbishSize 12.34, the counter moves from 12.34 to 37.02, then to 74.04, then to
        // 98.72. Tick 7 finally takes it to PowerConfig's full 123.4, which is ten times the base.
        if (tick == 1L) {
            activity.iv_progress_complate_1.visibility = View.VISIBLE
            activity.progressbar_1.visibility = View.GONE

            activity.tv_rubbish_size.setDuration(1600)
            activity.tv_rubbish_size.animateTo(activity.rubbishSize.toString(), (activity.rubbishSize * 3).toString())
            activity.tv_rubbish_size.setPostfixString("MB")
        } else if (tick == 3L) {
            activity.iv_progress_complate_2.visibility = View.VISIBLE
            activity.progressbar_2.visibility = View.GONE

            activity.tv_rubbish_size.setDuration(1600)
            activity.tv_rubbish_size.animateTo((activity.rubbishSize * 3).toString(), (activity.rubbishSize * 6).toString())
            activity.tv_rubbish_size.setPostfixString("MB")
        } else if (tick == 5L) {
            activity.iv_progress_complate_3.visibility = View.VISIBLE
            activity.progressbar_3.visibility = View.GONE

            activity.tv_rubbish_size.setDuration(1600)
            activity.tv_rubbish_size.animateTo((activity.rubbishSize * 6).toString(), (activity.rubbishSize * 8).toString())
            activity.tv_rubbish_size.setPostfixString("MB")
        } else if (tick == 7L) {
            activity.iv_progress_complate_4.visibility = View.VISIBLE
            activity.progressbar_4.visibility = View.GONE

            activity.tv_rubbish_size.setDuration(1600)
            // The last step targets the unrounded stored value rather than rubbishSize * 10.
            activity.tv_rubbish_size.animateTo((activity.rubbishSize * 8).toString(), PowerConfig.getInstance().rubbishSize.toString())
            activity.tv_rubbish_size.setPostfixString("MB")
        }
    }

    private fun showScanFinished(activity: ClearRubbishActivityFF) {
        activity.iv_progress_complate_5.visibility = View.VISIBLE
        activity.progressbar_5.visibility = View.GONE

        // Setting "放心清理" here is what enables the confirm branch in tv_stop's click handler.
        activity.tv_stop.setText("放心清理")
        activity.tv_scan_finish1.setText("扫描完成")
        activity.tv_scan_finish2.setText("扫描完成")

    }

    private fun startFinishActivity() {
        // from_statu 2 is passed to FinishActivityFF, and finish() removes this screen so that
        // back from there skips it.
        startActivity<FinishActivityFF>(
                "from_statu" to 2
        )
        finish()
    }


    override fun onBackPressed() {
        if (backLocked) {
            return
        }
        // Disposing before super stops pending ticks from updating views or launching
        // FinishActivityFF after the user leaves. A tap on "停止" also takes this path.
        cancelTask?.dispose()
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // However the screen goes, the scan or clean sequence stops with it.
        cancelTask?.dispose()
    }

}
