/*
 * Binds each NetSpeedRecord to one row of the ydt_item_netspeed_history layout for the history
 * list.
 */
package com.xd.powersave.optimization.ui.connect.netspeed

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.powersave.optimization.R

class NetSpeedHistoryAdapter(private val hostActivity: Activity) :
    BaseQuickAdapter<NetSpeedRecord, BaseViewHolder>(R.layout.ydt_item_netspeed_history) {

    /**
     * Values are written as stored on the record, and the wifi and device names are not shown in
     * the row.
     */
    override fun convert(holder: BaseViewHolder, item: NetSpeedRecord) {
        holder.setText(R.id.tv_createTime, item.createTime)
        holder.setText(R.id.tv_downSpeed, item.downSpeed)
        holder.setText(R.id.tv_upSpeed, item.upSpeed)
        holder.setText(R.id.tv_nds, item.nds)
    }
}
