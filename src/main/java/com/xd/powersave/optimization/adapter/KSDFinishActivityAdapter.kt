/*
 * Fills the finish screen's action rows from each bean's itemId and registers tv_btn for child
 * clicks, so taps on the button reach the adapter's child-click listener rather than the row
 * click.
 */
package com.xd.powersave.optimization.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.model.KSDFinishBean

/**
 * The finish screen's list of further actions; each row's tv_btn opens its action.
 */
class KSDFinishActivityAdapter(data: MutableList<KSDFinishBean>) :
    BaseQuickAdapter<KSDFinishBean, BaseViewHolder>(R.layout.sj_item_finish, data) {

    init {
        addChildClickViewIds(R.id.tv_btn)
    }

    override fun convert(holder: BaseViewHolder, item: KSDFinishBean) {
        // Ids 2, 3 and 11 each set title, description and button text; any other id leaves the row
        // as inflated, or as a recycled holder last set it.
        when (item.itemId) {
            2 -> holder.setText(R.id.tv_title, "手机加速")
                .setText(R.id.tv_desc, "清理后台，释放内存")
                .setText(R.id.tv_btn, "去加速")
            3 -> holder.setText(R.id.tv_title, "一键省电")
                .setText(R.id.tv_desc, "优化耗电设置，延长续航")
                .setText(R.id.tv_btn, "去省电")
            11 -> holder.setText(R.id.tv_title, "电池降温")
                .setText(R.id.tv_desc, "降低电池温度")
                .setText(R.id.tv_btn, "去降温")
        }
    }
}
