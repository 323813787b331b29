/*
 * Shows the device's model, maker and Android release on one screen. initView pads the top bar
 * below the status bar and makes the back icon close the screen, and initData fills the three text
 * rows.
 */
package com.xd.powersave.optimization.ui.home

import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.DeviceInfo
import com.xd.powersave.optimization.util.StatusBarHelper

/**
 * 手机信息：型号、厂商和系统版本
 */
class KSDPhoneDetailActivity : BaseKSDActivity() {

    override fun getLayoutId(): Int = R.layout.sj_activity_phone_detail

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_model).text = "型号：${DeviceInfo.modelName()}"
        findViewById<TextView>(R.id.tv_manufacturer).text = "厂商：${DeviceInfo.getManufacturer()}"
        // The release comes from Build.VERSION.RELEASE, the user-visible version string such as
        // "14", not the API level.
        findViewById<TextView>(R.id.tv_system).text = "系统版本：Android ${Build.VERSION.RELEASE}"
    }
}
