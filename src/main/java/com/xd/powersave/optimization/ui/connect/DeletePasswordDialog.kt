package com.xd.powersave.optimization.ui.connect

import android.app.Activity
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.dialog.BaseDialog

/**
 * Asks before a saved WiFi password entry is deleted; name is the entry's WiFi name. Confirm runs
 * the listener, cancel only closes the dialog.
 */
class DeletePasswordDialog(activity: Activity, private val name: String) : BaseDialog(activity) {

    private var listener: ConfirmListener? = null

    interface ConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(listener: ConfirmListener) {
        this.listener = listener
    }

    // The app's plain confirm layout: tv_content, tv_cancel, tv_sure.
    override fun getLayoutId(): Int = R.layout.sj_dialog_delete_user

    override fun initView() {
        findViewById<TextView>(R.id.tv_content).text = "确定删除“$name”的WiFi密码吗？"
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }
}
