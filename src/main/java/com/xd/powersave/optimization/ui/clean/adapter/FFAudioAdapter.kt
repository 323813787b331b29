/*
 * Binds each JunkInfo row to the audio item layout, showing its formatted size and mirroring its
 * isSelected flag onto the selection icon.
 */
package com.xd.powersave.optimization.ui.clean.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.clean.bean.JunkInfo
import com.xd.powersave.optimization.util.FileUtil

class FFAudioAdapter(context: Context) :
    BaseQuickAdapter<JunkInfo, BaseViewHolder>(R.layout.yh_item_audio, null) {

    override fun convert(holder: BaseViewHolder, item: JunkInfo) {
        val ivSelected = holder.getView<ImageView>(R.id.iv_selected)
        holder.setText(R.id.tv_size, FileUtil.formatSize(item.size))
        // The selected state drives the icon's look, so every rebind of a recycled row resets it.
        ivSelected.isSelected = item.isSelected
    }

}
