/*
 * Shows a centred confirmation dialog that the back key and outside taps cannot close; its confirm
 * button calls an optional listener, and both buttons close it. onCreate loads the layout, clears
 * the window background, caches the activity's display metrics and wires the buttons.
 * onAttachedToWindow then sizes the window from those metrics. This order matters because
 * displayMetrics is lateinit and only onCreate sets it, and show() runs onCreate before the window
 * is attached.
 */
package com.xd.powersave.optimization.ui.connect.netspeed

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.xd.powersave.optimization.R

class NetSpeedDeleteDialog(private val activity: Activity) : Dialog(activity, R.style.UpdateDialog) {

    private var widthRatio: Float = 1F
    private var width: Int = 0
    private lateinit var displayMetrics: DisplayMetrics
    /**
     * The caller sets this before a click happens; if it is null, confirm just dismisses.
     */
    var listener: OnConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ydt_dialog_netspeed_delete)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        displayMetrics = activity.resources.displayMetrics
        setupButtons()
    }

    /**
     * Sets the window to 90% of the screen width with a wrap-content height. For example, a
     * 1080-pixel-wide screen gives a 972-pixel dialog.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window = window
        widthRatio = 0.9F
        width = if (0.9F == 0F) {
            FrameLayout.LayoutParams.WRAP_CONTENT
        } else {
            (displayMetrics.widthPixels * widthRatio).toInt()
        }
        val params = window!!.attributes
        params.width = width
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    private fun setupButtons() {
        findViewById<View>(R.id.btnCancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.btnConfirm).setOnClickListener(ButtonClickListener())
    }

    /**
     * A single listener class serves both buttons by switching on the view id. Confirm calls the
     * listener before dismissing, so the callback runs while the dialog is still showing.
     */
    private inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btnConfirm -> {
                    listener?.onConfirm()
                    this@NetSpeedDeleteDialog.dismiss()
                }
                R.id.btnCancel -> this@NetSpeedDeleteDialog.dismiss()
            }
        }
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
