/*
 * Binds JunkGroup rows to the video/photo layout, showing size and selection and loading item.name
 * into the thumbnail through Glide, with count picking the placeholder.
 */
package com.xd.powersave.optimization.ui.clean.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.clean.bean.JunkGroup
import com.xd.powersave.optimization.util.FileUtil

class FFVideoPhotoAdapter(context: Context) :
    BaseQuickAdapter<JunkGroup, BaseViewHolder>(R.layout.yh_item_video_photo, null) {

    override fun convert(holder: BaseViewHolder, item: JunkGroup) {
        val ivSelected = holder.getView<ImageView>(R.id.iv_selected)
        val imageView = holder.getView<ImageView>(R.id.iv_image)
        holder.setText(R.id.tv_size, FileUtil.formatSize(item.size))
        ivSelected.isSelected = item.isSelected
        // A count of 1 uses the photo placeholder and 2 uses the video one, for both loading and
        // error; any other count starts no load and leaves the view's current image as it is.
        when (item.count) {
            1 -> Glide.with(context).load(item.name)
                .placeholder(R.mipmap.mode_photo)
                .error(R.mipmap.mode_photo).centerCrop()
                .into(imageView)

            2 -> Glide.with(context).load(item.name)
                .placeholder(R.mipmap.mode_video)
                .error(R.mipmap.mode_video).centerCrop()
                .into(imageView)
        }
    }

}
