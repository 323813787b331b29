/*
 * Runs a timed optimization screen that shows a score and three progress steps. On start it either
 * reuses the stored score or rolls a new one and stores it, animates the number, and starts a
 * six-tick timer on the main thread. Ticks 1 and 3 complete the first two steps, and completion of
 * the timer completes the third, stamps the finish time and opens FinishActivityFF. Each completed
 * step adds a bonus to a freshly rolled score. Back presses and onPause dispose the timer and
 * close the screen.
 */
package com.xd.powersave.optimization.ui.clean

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.view.NumberAnimTextView
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.PrefsUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

import org.jetbrains.anko.startActivity

import java.util.concurrent.TimeUnit
import kotlin.random.Random

class ClearOptActivityFF() : BaseKSDActivity() {

    companion object {
       /**
        * Lives in the companion, so it takes the activity as a parameter and still reaches its
        * private members. Only ticks 1 and 3 do anything here; ticks 0, 2, 4 and 5 only pass time.
        */
       private fun updateProgressStep(activity: ClearOptActivityFF, tick: Long?) {
            when(tick) {
                1L -> {
                    (activity.findView(R.id.tv_progress_name_1) as TextView).text = "优化完成"
                    (activity.findView(R.id.iv_progress_complate_1) as ImageView).visibility =
                        View.VISIBLE
                    (activity.findView(R.id.progressbar_1) as ProgressBar).visibility = View.GONE
                    activity.addBonusScore()
                }
                3L -> {
                    (activity.findView(R.id.tv_progress_name_2) as TextView).text = "优化完成"
                    (activity.findView(R.id.iv_progress_complate_2) as ImageView).visibility = View.VISIBLE
                    (activity.findView(R.id.progressbar_2) as ProgressBar).visibility = View.GONE
                    activity.addBonusScore()
                }
            }
        }

        private fun onProgressDone(activity: ClearOptActivityFF) {
            (activity.findView(R.id.tv_progress_name_3) as TextView).text = "优化完成"
            (activity.findView(R.id.iv_progress_complate_3) as ImageView).visibility = View.VISIBLE
            (activity.findView(R.id.progressbar_3) as ProgressBar).visibility = View.GONE
            activity.addBonusScore()
            // Runs after the third bonus, so the stored score already holds all three bonuses when
            // the ten-minute reuse window starts.
            PrefsUtil.put("clear_opt_time", System.currentTimeMillis())
            (activity.findView(R.id.tv_stop) as TextView).visibility = View.GONE
            activity.openFinishActivity()
        }
    }

    /**
     * When true, addBonusScore does nothing, so a reused score is shown unchanged.
     */
    private var scoreFromCache: Boolean = false
    private var disposable: Disposable? = null
    private var backLocked: Boolean = false
    private var score: Int = 0
    /**
     * Keyed by resource id, so each id is looked up through findViewById only once.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int {
       return R.layout.yh_activity_clear_opt
    }

    override fun initView(savedInstanceState: Bundle?) {
        PrefsUtil.put("isFirst",true)
        PrefsUtil.put("isFirst3",true)
        StatusBarHelper.setStatusBarPadding(this, findView(R.id.rl_waste) as RelativeLayout)
        StatusBarHelper.setTransparent(this,false)
        ClickBinder.bind(findView(R.id.rl_waste) as RelativeLayout, object : ClickBinder.ClickListener {
            override fun onClick() {
                this@ClearOptActivityFF.onBackPressed()
            }

        })
        ClickBinder.bind(findView(R.id.tv_stop) as TextView, object : ClickBinder.ClickListener {
            override fun onClick() {
                this@ClearOptActivityFF.onBackPressed()
            }

        })
        // Reuse the stored score if the last optimization finished within ten minutes
        if (System.currentTimeMillis() - PrefsUtil.getLong("clear_opt_time") <= 600000L) {
            score = PrefsUtil.getInt("clear_opt_score")
            scoreFromCache = true
        }
        else {
            // A new base score is 65 to 79. With three bonuses of 3 to 9 each, it ends between 74
            // and 106.
            score = Random.nextInt(15) + 65
            PrefsUtil.put("clear_opt_score", score)
            scoreFromCache = false
        }
        (findView(R.id.tv_opt_score) as NumberAnimTextView).setDuration(1500L)
        (findView(R.id.tv_opt_score) as NumberAnimTextView).animateTo("1", score.toString())
        startProgress()
    }

    override fun findView(resId: Int): View? {
        // If findViewById returns null, the return inside the lambda leaves findView with null, so
        // nothing is stored and the next call searches again.
        return viewCache.getOrPut(resId) { findViewById(resId) ?: return null }
    }

    override fun initData() {
    }

    private fun startProgress() {
        (findView(R.id.tv_progress_name_1) as TextView).text = "优化中"
        (findView(R.id.tv_progress_name_2) as TextView).text = "优化中"
        (findView(R.id.tv_progress_name_3) as TextView).text = "优化中"
        (findView(R.id.iv_progress_complate_1) as ImageView).visibility = View.GONE
        (findView(R.id.iv_progress_complate_2) as ImageView).visibility = View.GONE
        (findView(R.id.iv_progress_complate_3) as ImageView).visibility = View.GONE
        (findView(R.id.progressbar_1) as ProgressBar).visibility = View.VISIBLE
        (findView(R.id.progressbar_2) as ProgressBar).visibility = View.VISIBLE
        (findView(R.id.progressbar_3) as ProgressBar).visibility = View.VISIBLE
        val activity = this
        // Emits 0 through 5 one second apart, starting after one second. Step 1 completes at about
        // 2 s, step 2 at about 4 s, and onComplete fires right after tick 5, at about 6 s. Results
        // are moved to the main thread because the callbacks change views.
        disposable = Observable.intervalRange(0L, 6L, 1L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
           .doOnNext { updateProgressStep(activity, it) }
            .doOnComplete { onProgressDone(activity) }
            .subscribe()
    }

    private fun addBonusScore() {
        if (!scoreFromCache) {
            score += Random.nextInt(7) + 3
            PrefsUtil.put("clear_opt_score", score)
            (findView(R.id.tv_opt_score) as NumberAnimTextView).text = score.toString()
        }
    }

    private fun openFinishActivity() {
        // Passes the extra "from_statu" = 1 to FinishActivityFF.
        startActivity<FinishActivityFF>("from_statu" to 1)
        this.backLocked = false
        finish()
    }

    /**
     * backLocked is never set to true here, so back always stops the timer first.
     */
    override fun onBackPressed() {
        if (!this.backLocked) {
            if (this.disposable != null) {
                // Stops the timer so no more ticks or the completion callback reach this screen
                // after it closes.
                this.disposable!!.dispose()
            }
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen for any reason cancels the run and finishes the activity, so an
        // unfinished optimization is never resumed.
        if (this.disposable != null) {
            this.disposable!!.dispose()
        }
        this.backLocked = false
        finish()
    }
}
