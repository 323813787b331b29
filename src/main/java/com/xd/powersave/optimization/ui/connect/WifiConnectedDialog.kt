package com.xd.powersave.optimization.ui.connect

import android.app.Activity
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.dialog.BaseDialog

/**
 * The prompt shown for a network that is already connected. Confirm runs the listener (the callers
 * open the system WiFi settings there); cancel only closes the prompt.
 */
class WifiConnectedDialog(activity: Activity) : BaseDialog(activity) {

    private var listener: OnConfirmListener? = null

    fun interface OnConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    // The app's plain confirm layout: tv_content, tv_cancel, tv_sure.
    override fun getLayoutId(): Int = R.layout.sj_dialog_delete_user

    override fun initView() {
        findViewById<TextView>(R.id.tv_content).text = "当前WiFi已连接，如需断开或切换网络，请前往系统WiFi设置"
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }
}
