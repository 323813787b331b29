/*
 * Shows a confirmation for withdrawing consent to the privacy policy and user agreement. initView
 * wires the two buttons and builds the explanation text with the app name spliced in three times.
 * The caller registers an OnConfirmListener first. Tapping confirm notifies it and then dismisses,
 * while cancel only dismisses.
 */
package com.xd.powersave.optimization.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.util.SpanUtils
import com.xd.powersave.optimization.util.setOnClickAction

/**
 * 删除用户确认对话框
 *
 * 功能：
 * - 撤销同意隐私政策及用户协议时显示的确认对话框
 * - 包含撤销同意后果的说明
 * - 提供取消和确认两个按钮
 *
 * @param context 上下文对象
 */
class DeleteUserDialog(context: Context) : BaseDialog(context) {
    // 确认监听器，用于传递确认删除的意图给外部
    var listener: OnConfirmListener? = null
        /**
         * The setter is private, so setOnConfirmListener is the only way to assign this from
         * outside; until then it stays null and confirm just closes the dialog.
         */
        private set

    /**
     * 确认监听器接口
     * 当用户点击确认按钮时触发回调
     */
    interface OnConfirmListener {
        fun onConfirm()  // 用户确认删除操作时的回调方法
    }

    /**
     * 设置监听器
     *
     * @param listener 确认监听器实例
     */
    fun setOnConfirmListener(listener: OnConfirmListener) {
        // Replaces any earlier listener, so only the most recently set one receives onConfirm.
        this.listener = listener
    }

    /**
     * 获取对话框布局资源ID
     *
     * @return 用于显示删除用户对话框的XML布局资源ID
     */
    override fun getLayoutId(): Int = R.layout.sj_dialog_delete_user

    /**
     * 设置对话框宽度比例
     */
    override fun getWidthRatio(): Float = 0.8f

    /**
     * 不使用进入动画
     */
    override fun getShowAnimator(): AnimatorSet? = null

    /**
     * 不使用退出动画
     */
    override fun getDismissAnimator(): AnimatorSet? = null

    /**
     * 设置视图中的按钮和文本内容
     * 使用SpanUtils拼接包含应用名称的说明文本
     */
    override fun initView() {
        // 获取应用名称，拼接到说明文本中
        val appName = context.getString(R.string.app_name)

        // 设置确认按钮点击事件
        findViewById<TextView>(R.id.tv_sure).setOnClickAction {
            // The safe call skips notification when no listener was set, and the listener runs
            // before dismiss is requested.
            listener?.onConfirm()  // 通知监听器确认删除操作
            dismiss()              // 关闭对话框
        }

        // 设置取消按钮点击事件
        findViewById<TextView>(R.id.tv_cancel).setOnClickAction {
            // Cancel closes without touching the listener, so no withdrawal is signalled to the
            // caller.
            dismiss()  // 简单关闭对话框
        }

        // 拼接说明文本
        SpanUtils.with(findViewById<TextView>(R.id.tv_content))
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            .append(appName).append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            .append(appName).append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(appName).append("的服务。确定撤销?")
            .create()  // 生成最终的文本内容
    }
}
