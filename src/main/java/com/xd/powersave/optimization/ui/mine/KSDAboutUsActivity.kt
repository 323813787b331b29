/*
 * Shows an About Us screen where the back icon finishes the activity, and initData pads the top
 * bar below a transparent status bar, sets the title, and shows the version name prefixed with
 * "V", such as "V1.2.0".
 */
package com.xd.powersave.optimization.ui.mine

import android.os.Bundle
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.AppInfo
import com.xd.powersave.optimization.util.StatusBarHelper
import kotlinx.android.synthetic.main.sj_activity_about_us.*

class KSDAboutUsActivity : BaseKSDActivity() {

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
        iv_back.setOnClickListener { finish() }
    }

    override fun initData() {
        StatusBarHelper.setStatusBarPadding(this, rl_top)
        StatusBarHelper.setTransparent(this)
        tv_title.text = "关于我们"
        tv_version.text = "V${AppInfo.getVersionName()}"
    }


}
