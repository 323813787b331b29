package com.xd.powersave.optimization.ui.connect.adapter

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.connect.WifiConnectParams

/**
 * The saved WiFi passwords. Edit, delete and the two copy buttons go to the child-click listener.
 */
class DSPasswordAdapter(activity: Activity) :
    BaseQuickAdapter<WifiConnectParams, BaseViewHolder>(R.layout.jz_item_wifi_password) {

    init {
        addChildClickViewIds(
            R.id.iv_password_edit, R.id.iv_password_delete,
            R.id.tv_password_copy_n, R.id.tv_password_copy_p
        )
    }

    override fun convert(holder: BaseViewHolder, item: WifiConnectParams) {
        // The slots AddWifiPasswordDSActivity saves into: remarks in ssid, WiFi name in password,
        // WiFi password in capabilities, place (0 公司, 1 家庭, 2 商场, 3 其他) in type.
        holder.setText(R.id.tv_password_remarks, item.ssid)
        holder.setText(R.id.tv_password_name, item.password)
        holder.setText(R.id.tv_password_pwd, item.capabilities)
        holder.setText(
            R.id.tv_password_type, when (item.type) {
                0 -> "公司"
                1 -> "家庭"
                2 -> "商场"
                else -> "其他"
            }
        )
    }
}
