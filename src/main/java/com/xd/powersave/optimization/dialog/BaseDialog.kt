/*
 * Gives subclasses a layout-based dialog with a transparent background, a width set as a fraction
 * of the screen, and optional enter and exit animators. onCreate sets the layout and sizes the
 * window before calling initView, so views can be found there; dismiss plays the exit animator
 * before the dialog closes.
 */
package com.xd.powersave.optimization.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup

/**
 * A dialog built from a layout, as wide as getWidthRatio() of the screen. A null animator means
 * the dialog shows or closes without animation.
 */
abstract class BaseDialog(context: Context) : android.app.Dialog(context) {

    /**
     * True while the exit animator runs; a second dismiss in that time closes at once.
     */
    private var dismissing = false

    abstract fun getLayoutId(): Int

    open fun getWidthRatio(): Float = 0.8f

    open fun getShowAnimator(): AnimatorSet? = null

    open fun getDismissAnimator(): AnimatorSet? = null

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With the default 0.8 on a 1080-pixel-wide screen, the window is 864 pixels wide.
        val width = (context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    override fun onStart() {
        super.onStart()
        getShowAnimator()?.start()
    }

    override fun dismiss() {
        val animator = getDismissAnimator()
        if (animator == null || dismissing) {
            super.dismiss()
            return
        }
        dismissing = true
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dismissing = false
                super@BaseDialog.dismiss()
            }
        })
        animator.start()
    }
}
