/*
 * Shows a cleaning tip that displays a size string supplied by the caller, with two buttons. Both
 * buttons report to the registered ClickCallback before dismissing: confirm calls onSure and
 * cancel calls onCancel, so the caller can react to either choice. With no callback set, both
 * buttons only dismiss.
 */
package com.xd.powersave.optimization.ui.clean.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.dialog.BaseDialog
import com.xd.powersave.optimization.util.setOnClickAction

class WxClearTipDialog(private val mContext: Context, private val size: String) :
    BaseDialog(mContext) {

    var listener: ClickCallback? = null
        private set

    fun setOnClickListen(onClickListen: ClickCallback) {
        listener = onClickListen
    }

    /**
     * Unlike the sibling dialogs' callbacks, this one also has onCancel, so an implementer must
     * handle both methods.
     */
    interface ClickCallback {
        fun onSure()

        fun onCancel()
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.eql_dialog_clear_wx_tip
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }

    override fun initView() {
        // size is shown exactly as passed, with no formatting here, so the caller must supply any
        // units.
        findViewById<TextView>(R.id.tv_size).text = size
        findViewById<TextView>(R.id.tv_sure).setOnClickAction {
            listener?.onSure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickAction {
            listener?.onCancel()
            dismiss()
        }
    }

}
