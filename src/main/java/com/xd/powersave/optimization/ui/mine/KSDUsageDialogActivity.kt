/*
 * Shows a full-width screen anchored to the bottom of the display that plays a frame animation
 * from its image view. The animation starts in onCreate and is stopped in onDestroy only if it is
 * still running. Views are looked up by id through a per-activity cache.
 */
package com.xd.powersave.optimization.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.xd.powersave.optimization.R

class KSDUsageDialogActivity : AppCompatActivity() {

    private var animationDrawable: AnimationDrawable? = null

    val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sj_activity_usage_dialog)
        window.setGravity(Gravity.BOTTOM)
        // The attributes are changed and then assigned back to the window, so the window spans the
        // screen width and is only as tall as its content.
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        // The image's drawable must be an AnimationDrawable, or this cast throws.
        val img = findCachedView(R.id.iv_usage_anim) as ImageView
        animationDrawable = img.drawable as AnimationDrawable
        animationDrawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        animationDrawable?.let { if (it.isRunning) it.stop() }
    }

    fun findCachedView(id: Int): View? {
        // getOrPut stores only views that were found; a missing id returns null without being
        // cached, so the next call searches again.
        return viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }
    }
}
