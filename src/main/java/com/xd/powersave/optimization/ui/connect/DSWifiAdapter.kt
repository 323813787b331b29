/*
 * Binds each DSWfInfo to a row of a Wi-Fi list, setting the name, a signal or connected icon, and
 * a switch button whose text and background depend on whether the item is active. A row tap opens
 * WfDetailActivityDS with the item and the fragment. Taps on tv_switch go to the adapter's
 * child-click listener, which the owner sets. Rows are recycled, so each branch sets the text
 * colour, switch label and background itself rather than relying on the row's earlier state.
 */
package com.xd.powersave.optimization.ui.connect

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.connect.wificore.DSWfInfo

class DSWifiAdapter(
    private val activity: Activity,
    private val wifiFragment: NewWiFiFragmentDS
) : BaseQuickAdapter<DSWfInfo, BaseViewHolder>(R.layout.sy_item_wifi_list) {

    init {
        // Registering tv_switch as a child view routes its taps to the child-click listener, kept
        // apart from the row click set in convert.
        addChildClickViewIds(R.id.tv_switch)
    }

    override fun convert(holder: BaseViewHolder, item: DSWfInfo) {
        val ssid = item.ssid
        holder.setText(R.id.tv_item_wifi_name, ssid)
        // A new listener is made on every bind so that a recycled row opens the item it now shows,
        // not the one it was first bound to.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WfDetailActivityDS.start(activity, item, wifiFragment)
            }
            
        })
        // An active item always shows the connected icon and its level is never read.
        if (item.isActive) {
            holder.setTextColor(R.id.tv_item_wifi_name, context.getColor(R.color.color_5D93FF))
            Glide.with(context).load(R.mipmap.icon_wifi_connect).into(holder.getView<ImageView>(R.id.iv_item_wifi_level))
            holder.setText(R.id.tv_switch, "断开")
            holder.setBackgroundResource(R.id.tv_switch, R.drawable.shape_cccccc_19)
        } else {
            holder.setText(R.id.tv_switch, "连接")
            holder.setBackgroundResource(R.id.tv_switch, R.drawable.shape_accent_19)
            holder.setTextColor(R.id.tv_item_wifi_name, context.getColor(R.color.color000000))
            // A level outside 1 to 4 loads no image, so the ImageView keeps whatever it last
            // showed.
            when (item.level) {
                1 -> {
                    Glide.with(context).load(R.mipmap.icon_wifi_lock1).into(holder.getView<ImageView>(R.id.iv_item_wifi_level))
                }

                2 -> {
                    Glide.with(context).load(R.mipmap.icon_wifi_lock2).into(holder.getView<ImageView>(R.id.iv_item_wifi_level))
                }

                3 -> {
                    Glide.with(context).load(R.mipmap.icon_wifi_lock3).into(holder.getView<ImageView>(R.id.iv_item_wifi_level))
                }

                4 -> {
                    Glide.with(context).load(R.mipmap.icon_wifi_lock4).into(holder.getView<ImageView>(R.id.iv_item_wifi_level))
                }
            }
        }
    }

}
