/*
 * Asks for the password of the named Wi-Fi network and hands it to confirmListener. onCreate loads
 * the layout, stores the display metrics and wires the views. onAttachedToWindow then sizes the
 * window from those metrics, so it depends on onCreate running first. Confirm hides the keyboard
 * and rejects passwords shorter than eight characters with a toast, leaving the dialog open.
 * Otherwise it passes the text on and dismisses. The eye control switches the field between masked
 * and plain text.
 */
package com.xd.powersave.optimization.ui.connect

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.util.ToastUtil

class WifiConnectDialog(
    private val activity: Activity,
    private val wifiName: String
) : Dialog(activity, R.style.UpdateDialog) {

    private var dialogWidth = 0
    private lateinit var titleView: TextView
    private lateinit var passwordInput: LastInputEditText
    /**
     * Tracks the current masking state, so each eye tap flips it and picks the matching
     * transformation and icon.
     */
    private var passwordVisible = false
    private lateinit var eyeIcon: ImageView
    private var widthRatio = 1.0f
    private lateinit var displayMetrics: DisplayMetrics
    /**
     * Set by the caller. When it is null, a valid password is dropped and the dialog still
     * dismisses.
     */
    var confirmListener: OnPasswordConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sy_dialog_wifi_connect)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        window!!.attributes.gravity = Gravity.CENTER
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        displayMetrics = activity.resources.displayMetrics
        initViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val dialogWindow = window
        val LAYOUT_WIDTH_PERCENT = 0.9f
        widthRatio = LAYOUT_WIDTH_PERCENT
        // The constant is 0.9, so the width is always computed from the screen. For example, a
        // screen 1080 px wide gives a dialog 972 px wide.
        dialogWidth = if (LAYOUT_WIDTH_PERCENT == 0f)
            ViewGroup.LayoutParams.WRAP_CONTENT
        else
            (displayMetrics.widthPixels * widthRatio).toInt()
        val attr = dialogWindow!!.attributes
        attr.width = dialogWidth
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = attr
    }

    private inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // The view is assumed non-null and is matched by id.
            when (v!!.id) {
                R.id.tv_cancel -> {
                    dismiss()
                }

                R.id.tv_sure -> {
                    hideSoftInput(activity)
                    // The check counts every character, spaces included. Returning here keeps the
                    // dialog open for another try.
                    if (passwordInput.text.length < 8) {
                        ToastUtil.show("请至少输入8位有效密码")
                        return
                    }

                    confirmListener?.onPasswordConfirmed(passwordInput.text.toString())
                    dismiss()
                }

                R.id.ll_eye -> {
                    if (passwordVisible) {
                        passwordVisible = false
                        passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
                        eyeIcon.setImageResource(R.mipmap.close_eye)
                    } else {
                        passwordVisible = true
                        // HideReturnsTransformationMethod shows the typed text unmasked.
                        passwordInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
                        eyeIcon.setImageResource(R.mipmap.open_eye)
                    }
                }
            }
        }
    }

    private fun initViews() {
        titleView = findViewById(R.id.tv_title)
        passwordInput = findViewById(R.id.et_pwd)
        eyeIcon = findViewById(R.id.iv_eye)

        // Each view gets its own ClickListener instance. The listener holds no state of its own
        // and reads and writes the dialog's fields.
        findViewById<View>(R.id.ll_eye).setOnClickListener(ClickListener())
        findViewById<View>(R.id.tv_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.tv_sure).setOnClickListener(ClickListener())

        titleView.text = wifiName
        // This container is always hidden when the views are set up.
        findViewById<FrameLayout>(R.id.fl_a_container).visibility = View.GONE
    }

    /**
     * Any exception is swallowed, so a failure to hide the keyboard never stops the confirm step.
     */
    private fun hideSoftInput(activity: Activity) {
        try {
            val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(window!!.decorView.windowToken, 0)
        } catch (_: Exception) {
        }
    }

    /**
     * As a fun interface, it can be given as a lambda.
     */
    fun interface OnPasswordConfirmListener {
        fun onPasswordConfirmed(password: String)
    }
}
