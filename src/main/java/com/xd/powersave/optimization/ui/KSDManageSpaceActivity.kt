/*
 * Screen that only supplies the manage-space layout to the base activity; its view and data setup
 * hooks are left empty.
 */
package com.xd.powersave.optimization.ui

import android.os.Bundle
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity

class KSDManageSpaceActivity : BaseKSDActivity() {

    override fun getLayoutId(): Int = R.layout.sj_activity_manage_space

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }
}
