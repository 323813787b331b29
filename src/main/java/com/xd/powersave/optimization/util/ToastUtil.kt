package com.xd.powersave.optimization.util

import android.widget.Toast
import com.xd.powersave.optimization.app.KSDMyApplication

/**
 * Short toasts over the application context, so callers need no Context of their own.
 */
object ToastUtil {

    @JvmStatic
    fun show(message: String) {
        Toast.makeText(KSDMyApplication.CONTEXT, message, Toast.LENGTH_SHORT).show()
    }
}
