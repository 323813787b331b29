/*
 * Shows used and total space of the data partition, plays a timed three-step scan display, and
 * once it ends turns three category rows into links to InstallPkgActivityFF, VideoPhotoActivityFF
 * and AudioFileActivityFF. initView reads StatFs figures, fills the percent and size labels and
 * starts an Rx stream whose IO-thread emitter sends steps 0 to 3 with pauses. Each step reaches
 * updateProgress on the main thread, and completion runs onScanFinished, which enables the rows
 * and binds their clicks. pendingTask holds that stream so onBackPressed can dispose it. A Lottie
 * hand hint appears from initData unless a stored preference matches HandFlagValue.
 */
package com.xd.powersave.optimization.ui.clean

import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.view.NumberAnimTextView
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.HandFlagValue
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import java.text.DecimalFormat

class DeepClearActivityFF : BaseKSDActivity() {
    /**
     * Subscription of the scan stream; null until startScan runs, and disposed in onBackPressed.
     */
    private var pendingTask: Disposable? = null
    
    override fun getLayoutId(): Int =
        R.layout.yh_activity_deep_clear

    override fun initView(bundle: Bundle?) {
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst3", true)
        StatusBarHelper.setStatusBarPadding(this,findViewById(R.id.rl_waste))
        StatusBarHelper.setTransparent(this,false)
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickBinder.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickBinder.bind(findViewById<TextView>(R.id.tv_stop), object : ClickBinder.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        // The three category rows stay disabled and have no click handlers until onScanFinished
        // enables and binds them.
        findViewById<LinearLayout>(R.id.ll_azb).setEnabled(false)
        findViewById<LinearLayout>(R.id.ll_sptp).setEnabled(false)
        findViewById<LinearLayout>(R.id.ll_ypwj).setEnabled(false)

        // The division by 1024^3 happens when this is formatted below.
        val totalBytes = 1.0f * getTotalStorageBytes()
        // Used space in GiB as a Float: with 64 GiB total and 16 GiB free, this is 48.0 and perc
        // below is 75.
        val usedGb = (1.0f * (getTotalStorageBytes() - getAvailableStorageBytes())) / (1024 * 1024 * 1024)
        // Percent used, truncated by toInt. Each storage call builds a new StatFs, so these
        // figures come from separate reads. A zero total gives NaN, which toInt turns into 0.
        val perc = ((1.0f * (getTotalStorageBytes() - getAvailableStorageBytes())) / getTotalStorageBytes() * 100).toInt()
        findViewById<NumberAnimTextView>(R.id.tv_opt_score).setText("${perc}")
        // The pattern "#.0" keeps one decimal and drops a zero integer part, so 48.0 prints as
        // 48.0 but 0.5 prints as .5.
        findViewById<TextView>(R.id.tv_av_tot_memory).setText("已用/共：${DecimalFormat("#.0").format(usedGb)}GB/${DecimalFormat("#.0").format(totalBytes / (1024 * 1024 * 1024))}GB")
        startScan()
    }

    // Emits the scan steps on an IO thread and updates the progress rows on the main thread
    private fun startScan() {
        // BackpressureStrategy.ERROR is enough here because the emitter sends only four items in
        // total.
        pendingTask = Flowable.create<Int>({ emitter -> simulateScan(emitter) }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { step -> updateProgress(step) }
            .doOnComplete { onScanFinished() }
            .subscribe()
    }

    /**
     * Sends 0, 1, 2 and 3 with one-second pauses after the first three and 50 ms before
     * completing, about 3 s in all. It only sleeps and reads no files. Any exception from sleep,
     * such as an interrupt, is swallowed, so the sequence carries on to the next emit.
     */
    private fun simulateScan(emitter: FlowableEmitter<Int>) {
        emitter.onNext(0)
        try {
            Thread.sleep(1000)
        } catch (ignored: Exception) {
        }
        emitter.onNext(1)
        try {
            Thread.sleep(1000)
        } catch (ignored: Exception) {
        }
        emitter.onNext(2)
        try {
            Thread.sleep(1000)
        } catch (ignored: Exception) {
        }
        emitter.onNext(3)
        try {
            Thread.sleep(50)
        } catch (ignored: Exception) {
        }
        emitter.onComplete()
    }

    /**
     * Step 0 and null match no branch, so the first emission changes nothing. Step n marks row n
     * as done by setting its label, showing its tick and hiding both its spinner and its arrow.
     */
    private fun updateProgress(step: Int?) {
        when(step) {
            1->{
                findViewById<TextView>(R.id.tv_progress_name_1).text="扫描完成"
                findViewById<ImageView>(R.id.iv_progress_complate_1).setVisibility(View.VISIBLE)
                findViewById<ProgressBar>(R.id.progressbar_1).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_next_1).visibility = View.GONE
            }
            2->{
                findViewById<TextView>(R.id.tv_progress_name_2).text="扫描完成"
                findViewById<ImageView>(R.id.iv_progress_complate_2).setVisibility(View.VISIBLE)
                findViewById<ProgressBar>(R.id.progressbar_2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_next_2).visibility = View.GONE
            }
            3->{
                findViewById<TextView>(R.id.tv_progress_name_3).text="扫描完成"
                findViewById<ImageView>(R.id.iv_progress_complate_3).setVisibility(View.VISIBLE)
                findViewById<ProgressBar>(R.id.progressbar_3).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_next_3).visibility = View.GONE
            }
        }
    }

    /**
     * Reverses the per-row state set during the scan: ticks are hidden and arrows shown again, so
     * each row reads as a link. The stop text is removed because nothing is left to stop.
     */
    private fun onScanFinished() {
        findViewById<TextView>(R.id.tv_scan_state).text="扫描完成"
        findViewById<TextView>(R.id. tv_stop).visibility = View.GONE
        findViewById<ImageView>(R.id. iv_progress_complate_1).visibility = View.GONE
        findViewById<ImageView>(R.id. iv_progress_complate_2).visibility = View.GONE
        findViewById<ImageView>(R.id. iv_progress_complate_3).visibility = View.GONE
        findViewById<ImageView>(R.id. iv_next_1).visibility = View.VISIBLE
        findViewById<ImageView>(R.id. iv_next_2).visibility = View.VISIBLE
        findViewById<ImageView>(R.id. iv_next_3).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_azb).setEnabled(true)
        findViewById<LinearLayout>(R.id.ll_sptp).setEnabled(true)
        findViewById<LinearLayout>(R.id.ll_ypwj).setEnabled(true)
        bindCategoryClicks()
    }

    /**
     * Called only from onScanFinished, so none of the three rows reacts to taps while the scan
     * runs.
     */
    private fun bindCategoryClicks() {
        ClickBinder.bind(findViewById<LinearLayout>(R.id.ll_azb), object : ClickBinder.ClickListener {
            override fun onClick() {
                // Hides the hint at once; the value stored on the next line keeps it hidden on
                // later visits.
                showHandAnimation(false)
                PrefsUtil.put("rubbishHand",HandFlagValue.getValue())
                startActivity<InstallPkgActivityFF>()
            }
        })
        ClickBinder.bind(findViewById<LinearLayout>(R.id.ll_sptp), object : ClickBinder.ClickListener {
            override fun onClick() {
                startActivity<VideoPhotoActivityFF>("file_type" to 1)
            }
        })
        ClickBinder.bind(findViewById<LinearLayout>(R.id.ll_ypwj), object : ClickBinder.ClickListener {
            override fun onClick() {
                startActivity<AudioFileActivityFF>()
            }
        })
    }

    override fun onBackPressed() {
        // Disposing stops the main-thread callbacks, so updateProgress and onScanFinished no
        // longer touch the views of a closing activity. Both the back row and the stop text route
        // through here.
        if (pendingTask != null) pendingTask!!.dispose()
        super.onBackPressed()
    }

    /**
     * Requests the hand hint; the preference check inside showHandAnimation decides whether it
     * actually appears.
     */
    override fun initData() {
        showHandAnimation(true)
    }

    private fun showHandAnimation(show: Boolean) {
        if (show) {
            // The hand hint shows until "rubbishHand" equals HandFlagValue.getValue(). Tapping the
            // install row stores that value, which hides the hint on later visits.
            if (!PrefsUtil.getString("rubbishHand").equals(HandFlagValue.getValue())) {
                findViewById<LottieAnimationView>(R.id.lottie_hand).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lottie_hand).setImageAssetsFolder("hand/images")
                findViewById<LottieAnimationView>(R.id.lottie_hand).setAnimation("hand/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_hand).playAnimation()
            }
        } else {
            findViewById<LottieAnimationView>(R.id.lottie_hand).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lottie_hand).cancelAnimation()
        }
    }

    /**
     * blockSize is widened to Long first so the product is Long. For example, 16,000,000 blocks of
     * 4096 bytes is about 65.5 billion bytes, past the Int range.
     */
    fun getTotalStorageBytes(): Long {
        val stats = StatFs(Environment.getDataDirectory().path)
        val blockSize = stats.blockSize.toLong()
        return stats.blockCount * blockSize
    }

    /**
     * availableBlocks counts the blocks open to apps, and initView takes used space as total minus
     * this.
     */
    fun getAvailableStorageBytes(): Long {
        val stats = StatFs(Environment.getDataDirectory().path)
        val blockSize = stats.blockSize.toLong()
        return stats.availableBlocks * blockSize
    }
}
