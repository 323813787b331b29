/*
 * Runs a timed battery saving sequence of seven steps, then moves on to the result screen. A
 * Flowable ticks on the main thread, and each tick updates the status text and writes a system
 * setting, a PrefsUtil flag or both. It uses the same keys that the custom mode screen reads. Back
 * is blocked while the sequence runs, and the subscription is kept so onDestroy can stop it.
 */
package com.xd.powersave.optimization.ui.home

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.PrefsUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Flowable

import java.util.concurrent.TimeUnit

class KSDOptimizeBatteryActivity : BaseKSDActivity() {

    /**
     * Set once in initView; it stays null if the screen is destroyed before then, which the safe
     * call in onDestroy allows.
     */
    private var disposable: Disposable? = null

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        PrefsUtil.put("isFirst1",true)
        //每800毫秒执行一步优化，共7步
        disposable = Flowable.intervalRange(0,7,0,800, TimeUnit.MILLISECONDS)
            .onBackpressureBuffer()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<Long?> {
                // Ticks arrive as 0 through 6, the first at once and one every 800 ms after that,
                // so tick 6 opens the finish screen about 4.8 s in.
                override fun accept(tick: Long?) {
                    Log.e("123:","==$tick")
                    if (tick == 0L) {
                        findViewById<TextView>(R.id.tv_content).text = "调节息屏时间中…"
                        // 15 * 1000 ms makes the screen turn off after 15 seconds idle.
                        Settings.System.putInt(contentResolver,Settings.System.SCREEN_OFF_TIMEOUT,15*1000)
                    } else if (tick == 1L) {
                        findViewById<TextView>(R.id.tv_content).text = "调节亮度模式中…"
                        Settings.System.putInt(
                            contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                        )
                        // (0+1)*64-1 = 63 is the slider position the custom mode screen shows for
                        // level 0, and that level is stored next so both screens agree.
                        Settings.System.putInt(
                            contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS,
                            (0+1)*64-1
                        )
                        PrefsUtil.put("light_level",0)
                    } else if (tick == 2L) {
                        findViewById<TextView>(R.id.tv_content).text = "关闭屏幕旋转中…"
                        Settings.System.putInt(contentResolver,Settings.System.ACCELEROMETER_ROTATION,0)
                        PrefsUtil.put("screen_rotation",false)
                    } else if (tick == 3L) {
                        findViewById<TextView>(R.id.tv_content).text = "关闭自动同步中…"
                        // Ticks 3 to 5 only store flags, which turns the matching switches off in
                        // the custom mode screen without writing system settings.
                        PrefsUtil.put("synchro",false)
                    } else if (tick == 4L) {
                        findViewById<TextView>(R.id.tv_content).text = "关闭触控震动中…"
                        PrefsUtil.put("shock",false)
                    } else if (tick == 5L) {
                        findViewById<TextView>(R.id.tv_content).text = "关闭蓝牙中…"
                        PrefsUtil.put("bluetooth",false)
                    } else if (tick == 6L) {
                        openFinishScreen()
                    }
                }

            })
            .subscribe()
    }
    private fun openFinishScreen() {
        // Skips the launch if this screen is already finishing, so a closing screen opens no
        // finish screen.
        if (isFinishing) {
            return
        }
        val intent = Intent(this,KSDOptFinishActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {

    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Consuming every back key event here keeps it from reaching onBackPressed, which is also
        // left empty, so back cannot leave the sequence.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The steps stop with the screen, so a destroyed screen opens no finish screen.
        disposable?.dispose()
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_optimize_battery
    }
}
