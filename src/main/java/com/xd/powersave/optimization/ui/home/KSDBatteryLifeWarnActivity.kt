/*
 * Shows a battery-life warning screen with two exits. The back icon just closes it. The check
 * button opens the battery health screen and then closes this one. Each time its views are set up,
 * it writes true under the "isFirst1" preference key.
 */
package com.xd.powersave.optimization.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.PrefsUtil

class KSDBatteryLifeWarnActivity : BaseKSDActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findView(R.id.rl_top) as ConstraintLayout)
        StatusBarHelper.setTransparent(this)
        // The flag is written when the view is set up, before and regardless of any tap.
        PrefsUtil.put("isFirst1", true)

        (findView(R.id.iv_back) as ImageView).setOnClickListener(::onBackClick)

        ClickBinder.bind(findView(R.id.tv_jiance) as TextView, object : ClickBinder.ClickListener {
            override fun onClick() {
                startActivity(
                    Intent(
                        this@KSDBatteryLifeWarnActivity,
                        KSDBatteryHealthyActivity::class.java
                    )
                )
                // Finishing after the start removes this screen, so going back from the health
                // screen does not return here.
                finish()
            }
        })

    }

    override fun initData() {

    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_battery_life_warn
    }

    var viewCache = mutableMapOf<Int, View>()

    override fun findView(id: Int): View? {
        // A missing id returns null without being stored in the cache.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }


}
