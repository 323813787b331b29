package com.xd.powersave.optimization.ui.clean.dialog

import android.content.Context
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.dialog.BaseDialog
import com.xd.powersave.optimization.util.setOnClickAction

/**
 * Tells the user a permission was refused, so the feature cannot run. type picks the message as in
 * PermissionDialog: 0 for storage, 1 for camera.
 */
class TipDialog(private val mContext: Context, val type: Int) : BaseDialog(mContext) {

    override fun getLayoutId(): Int {
        return R.layout.yh_dialog_tip
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_sure).setOnClickAction {
            dismiss()
        }
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tv_content).text = "存储权限被拒绝，该功能无法使用。可在系统设置中为应用开启存储权限。"
            }
            1 -> {
                findViewById<TextView>(R.id.tv_content).text = "相机权限被拒绝，手电筒无法使用。可在系统设置中为应用开启相机权限。"
            }
        }
    }

}
