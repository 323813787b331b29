/*
 * Shows a dialog saying a permission is missing and asking the user to grant it, with confirm and
 * cancel buttons. type picks the message: 0, the default, names storage permission, and 1 names
 * camera permission for the flashlight. Confirm calls the listener's onSure and then dismisses;
 * cancel only dismisses.
 */
package com.xd.powersave.optimization.ui.clean.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.dialog.BaseDialog
import com.xd.powersave.optimization.util.setOnClickAction

/**
 * type is public and fixed at construction, and initView reads it to choose the message text.
 */
class PermissionDialog(private val mContext: Context, val type: Int = 0) :
    BaseDialog(mContext) {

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
        return R.layout.yh_dialog_permission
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
        // Any type other than 0 or 1 matches no branch, so tv_content keeps whatever text the
        // layout gives it.
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tv_content).text = "当前应用缺少存储权限，功能无法正常使用。请授予所需权限。"
            }
            1 -> {
                findViewById<TextView>(R.id.tv_content).text = "当前应用缺少相机权限，无法正常使用手电筒。请授予所需权限。"
            }
        }
    }

}
