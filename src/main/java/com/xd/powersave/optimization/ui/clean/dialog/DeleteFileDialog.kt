/*
 * Shows a dialog asking the user to confirm deleting the files they have checked, with confirm and
 * cancel buttons. A caller registers a ClickCallback through setOnClickListen. Confirm calls its
 * onSure and then dismisses, while cancel only dismisses and never tells the callback. The
 * overrides give BaseDialog the layout, a 0.8 width ratio and no show or dismiss animator.
 */
package com.xd.powersave.optimization.ui.clean.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.dialog.BaseDialog
import com.xd.powersave.optimization.util.setOnClickAction

class DeleteFileDialog(private val mContext: Context,private val count:Int) :
    BaseDialog(mContext) {

    /**
     * The setter is private, so setOnClickListen is the only way to assign it; while it is null,
     * confirm still dismisses.
     */
    var listener: ClickCallback? = null
        private set

    fun setOnClickListen(onClickListen: ClickCallback) {
        listener = onClickListen
    }

    interface ClickCallback {
        fun onSure()
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.yh_dialog_delete_file
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_sure).setOnClickAction {
            listener?.onSure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickAction {
            dismiss()
        }
        // count is inserted as given, so 0 reads as zero files checked.
        findViewById<TextView>(R.id.tv_content).text = "您勾选了${count}个文件，是否确认删除？"
    }

}
