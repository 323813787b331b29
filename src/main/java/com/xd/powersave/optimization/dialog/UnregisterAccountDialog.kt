/*
 * Asks the user to confirm account cancellation, with wording chosen by the type passed in.
 * Confirm notifies an OnConfirmListener set through setOnConfirmListener and then dismisses, while
 * cancel only dismisses.
 */
package com.xd.powersave.optimization.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.util.setOnClickAction

/**
 * 注销确认
 */
class UnregisterAccountDialog(context: Context, private val type: Int) :
    BaseDialog(context) {

    /**
     *  确认监听
     */
    interface OnConfirmListener {
        fun onConfirm()
    }

    var listener: OnConfirmListener? = null
        /**
         * The private setter means callers must go through setOnConfirmListener; while it is null,
         * confirm just closes.
         */
        private set

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.sj_dialog_unregist_account

    override fun getWidthRatio(): Float = 0.8f

    override fun initView() {
        // Type 1 overrides the title, the button label and the content. Every other value replaces
        // only the content, so the title and confirm label keep their layout text.
        if (type == 1) {
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            findViewById<TextView>(R.id.tv_sure).text = "确认"
            // The font tag colours only the middle phrase red; Html.fromHtml turns the markup into
            // styled text for the TextView.
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(
                "我们将" +
                        "<font color=\"#FF3E3E\">" +
                        "彻底删除你的相关信息，" +
                        "</font>" +
                        "一旦删除将不可恢复，请确认是否注销"
            )
        } else {
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(
                "注销账号是" +
                        "<font color=\"#FF3E3E\">" +
                        "不可恢复的操作，" +
                        "</font>" +
                        "操作之前请确认与账号相关的服务均可进行妥善处理"
            )
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickAction {
            // The listener is called before dismiss, and a missing listener is skipped by the safe
            // call.
            listener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickAction {
            dismiss()
        }
    }

    override fun getShowAnimator(): AnimatorSet? = null

    override fun getDismissAnimator(): AnimatorSet? = null
}
