/*
 * Shows a one-button notice after files are deleted. Its confirm button calls the listener's
 * onSure and then dismisses. Unlike the sibling dialogs, listener has a public setter and is
 * assigned directly.
 */
package com.xd.powersave.optimization.ui.clean.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.dialog.BaseDialog
import com.xd.powersave.optimization.util.setOnClickAction

class DeleteFinishDialog(private val mContext: Context) : BaseDialog(mContext) {

    var listener: ClickCallback? = null

    interface ClickCallback {
        fun onSure()
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.yh_dialog_delete_file_finish
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_sure).setOnClickAction {
            // With no listener set, the tap only closes the dialog.
            listener?.onSure()
            dismiss()
        }
    }

}
