package com.xd.powersave.optimization.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A battery outline whose body fills to the given percent: red at 20 % and below, green above.
 */
class BatteryPower3View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress = 0
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#888888")
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = maxOf(2f, height / 20f)
        outlinePaint.strokeWidth = stroke
        val capWidth = width / 12f
        val bodyRight = width - capWidth
        canvas.drawRect(stroke / 2, stroke / 2, bodyRight - stroke / 2, height - stroke / 2, outlinePaint)
        canvas.drawRect(bodyRight, height / 3f, width.toFloat(), height * 2 / 3f, outlinePaint)
        fillPaint.color = if (progress <= 20) Color.parseColor("#FF3E3E") else Color.parseColor("#3CC26B")
        val inner = stroke * 2
        val fillRight = inner + (bodyRight - 2 * inner) * progress / 100f
        canvas.drawRect(inner, inner, fillRight, height - inner, fillPaint)
    }
}
