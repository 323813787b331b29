/*
 * Starts KSDH5Activity with the url key, title and type extras; the default type of 0 makes it
 * fetch agreement addresses first.
 */
package com.xd.powersave.optimization.ui.web

import android.content.Context
import android.content.Intent

object WebPageLauncher {
    fun open(context: Context?, url: String?, title: String?, type: Int = 0) {
        val intent = Intent().apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("type", type)
            setClass(context!!, KSDH5Activity::class.java)
        }
        context!!.startActivity(intent)
    }
}
