/*
 * Shows the result screen that follows the optimize sequence, with light status bar icons over its
 * title bar. Each of the two links opens another screen and then finishes this one, so pressing
 * back there does not return here.
 */
package com.xd.powersave.optimization.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout

import com.gyf.immersionbar.ImmersionBar
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.StatusBarHelper

class KSDOptFinishActivity : BaseKSDActivity() {

    /**
     * Runs the base setup first, then switches the status bar to light icons.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_com_title)
        StatusBarHelper.setStatusBarPadding(this, rlTop)
        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener {
            finish()
        }
        // Calling finish() after startActivity removes this screen from the back stack, and the
        // detail link does the same.
        ClickBinder.bind(findViewById(R.id.tv_history), object : ClickBinder.ClickListener {
            override fun onClick() {
                startActivity(Intent(this@KSDOptFinishActivity, KSDChargingHistoryActivity::class.java))
                finish()
            }
        })
        ClickBinder.bind(findViewById(R.id.tv_detail), object : ClickBinder.ClickListener {
            override fun onClick() {
                startActivity(Intent(this@KSDOptFinishActivity, KSDPhoneDetailActivity::class.java))
                finish()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_opt_finish
    }
}
