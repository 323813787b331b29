package com.xd.powersave.optimization.util

import android.view.View

/**
 * Sets click listeners written as a ClickListener object.
 */
object ClickBinder {

    interface ClickListener {
        fun onClick()
    }

    fun bind(view: View, listener: ClickListener) {
        view.setOnClickListener { listener.onClick() }
    }
}
