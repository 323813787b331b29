/*
 * Presents a confirmation for switching to a battery mode identified by the integer passed in.
 * initView sets the title and icon states for modes 2, 3 and 4 and hooks up the close and confirm
 * buttons. The mode is fixed at construction and is only echoed back through OnModeSelectListener
 * when confirm is tapped, after which the dialog dismisses. The listener is a public property the
 * caller assigns directly.
 */
package com.xd.powersave.optimization.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.util.setOnClickAction

/**
 * 电池模式切换
 *
 * 根据传入的模式（智能省电、超长待机、睡眠模式）显示对应的标题和图标状态，
 * 点击确认后把该模式回调给监听器。
 */
class ModeSwitchDialog(
    private val context: Context,
    private val mode: Int  // 当前省电模式
) : BaseDialog(context) {

    /**
     * 省电模式确认监听器接口
     */
    interface OnModeSelectListener {
        /**
         * 模式确认回调
         * @param mode 弹窗对应的模式ID
         */
        fun onModeSelect(mode: Int)
    }

    /**
     * While null, confirming only closes the dialog and no mode change is reported.
     */
    var listener: OnModeSelectListener? = null

    override fun getLayoutId(): Int = R.layout.sj_dialog_mode_switch

    override fun getWidthRatio(): Float = 0.8f

    /**
     * 设置视图和交互逻辑
     */
    override fun initView() {
        // 关闭按钮
        findViewById<ImageView>(R.id.iv_close).setOnClickAction {
            // Closing reports nothing to the listener.
            dismiss()
        }
        // 确认按钮
        findViewById<TextView>(R.id.tv_sure).setOnClickAction {
            // Passes back exactly the mode given to the constructor, so a dialog built with 3
            // reports 3.
            listener?.onModeSelect(mode)
            dismiss()
        }
        // 根据不同模式配置弹窗内容
        when (mode) {
            // 智能省电模式 - 图标级别 4，仅选中 image_2
            2 -> {
                // Each branch sets every image's selected state explicitly instead of relying on
                // the layout's initial state. A mode outside 2 to 4 matches no branch, so the
                // title and images stay as inflated.
                findViewById<TextView>(R.id.tv_title).text = "智能省电模式"
                findViewById<ImageView>(R.id.image_1).setImageLevel(4)
                findViewById<ImageView>(R.id.image_2).isSelected = true
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }
            // 超长待机模式 - 图标级别 4，不选中任何项
            3 -> {
                findViewById<TextView>(R.id.tv_title).text = "超长待机模式"
                findViewById<ImageView>(R.id.image_1).setImageLevel(4)
                findViewById<ImageView>(R.id.image_2).isSelected = false
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }
            // 睡眠模式 - 图标级别 0，不选中任何项
            4 -> {
                findViewById<TextView>(R.id.tv_title).text = "睡眠模式"
                // This is the only branch that sets image_1 to level 0; modes 2 and 3 both use
                // level 4.
                findViewById<ImageView>(R.id.image_1).setImageLevel(0)
                findViewById<ImageView>(R.id.image_2).isSelected = false
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }
        }
    }

    // 不使用进入动画
    override fun getShowAnimator(): AnimatorSet? = null

    // 不使用退出动画
    override fun getDismissAnimator(): AnimatorSet? = null
}
