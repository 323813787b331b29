package com.xd.powersave.optimization.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * Builds a styled text for a TextView: each append starts a segment, the setters style the segment
 * appended last, and create puts the text on the view.
 */
class SpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()
    private var segmentStart = 0
    private var clickable = false

    fun append(text: CharSequence): SpanUtils {
        segmentStart = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils {
        builder.setSpan(ForegroundColorSpan(color), segmentStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickSpan(span: ClickableSpan): SpanUtils {
        builder.setSpan(span, segmentStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        clickable = true
        return this
    }

    /** Sets the text on the view; with a click span, the view also passes taps on to it. */
    fun create(): SpannableStringBuilder {
        if (clickable) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        textView.text = builder
        return builder
    }

    companion object {
        fun with(textView: TextView): SpanUtils = SpanUtils(textView)
    }
}
