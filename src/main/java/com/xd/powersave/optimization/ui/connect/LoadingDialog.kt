/*
 * A centred, wrap-content dialog that shows the Wi-Fi connect loading layout. The back key and
 * taps outside cannot close it, so the code that shows it must also dismiss it.
 */
package com.xd.powersave.optimization.ui.connect

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.xd.powersave.optimization.R

/**
 * A null context throws here, at construction.
 */
class LoadingDialog(context: Context?) : Dialog(context!!, R.style.UpdateDialog) {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.sy_dialog_wifi_connect_loading)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        
        // The window attributes are set after setContentView, inside onCreate.
        window!!.apply {
            attributes.gravity = Gravity.CENTER
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        
        initWindow()
    }
    
    private fun initWindow() {
    }
}
