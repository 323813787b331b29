/*
 * Shows a small dialog with no title, built from sy_app_wifi_gps_guide_dialog, whose tv_open_gps
 * view opens the system location settings and then closes the dialog. All setup runs in init, so
 * the dialog is ready to show right after construction. Tapping outside or pressing back dismisses
 * it.
 */
package com.xd.powersave.optimization.ui.connect.wificore

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.xd.powersave.optimization.R

class GpsGuideDialog(context: Context, themeResId: Int): Dialog(context, themeResId) {

    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        context.startActivity(intent)
    }

    init {
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(context, R.layout.sy_app_wifi_gps_guide_dialog, null))

        setCanceledOnTouchOutside(true)
        setCancelable(true)

        val dialogWindow = window
        dialogWindow?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialogWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // This lookup works only because setContentView has already run above.
        findViewById<TextView>(R.id.tv_open_gps).setOnClickListener {
            openLocationSettings()
            dismiss()
        }
    }
}
