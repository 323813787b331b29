package com.xd.powersave.optimization.host

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.splash.SplashActivityZs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app under Robolectric as a device would: the real KSDMyApplication, then the
 * launcher activity, the agreement dialog, and on "agree" the main screen after the splash delay.
 * It prints the texts that show and saves a PNG of each screen under target/screens/.
 * Not a test: run it with the README's start command.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        show("splash", splash, dialog)
        dialog?.findViewById<View>(R.id.tv_agree)?.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        val next = shadowOf(splash).nextStartedActivity ?: error("the splash opened no screen")
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
            .setup().get()
        idle()
        show("main", main, null)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(name: String, activity: Activity, dialog: Dialog?) {
        println("== screen $name: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
        if (dialog != null && dialog.isShowing) {
            println("== dialog on $name: ${dialog.javaClass.simpleName}")
            texts(dialog.window!!.decorView).forEach { println("   $it") }
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        if (dialog != null && dialog.isShowing) {
            val top = dialog.window!!.decorView
            canvas.save()
            canvas.translate((root.width - top.width) / 2f, (root.height - top.height) / 2f)
            top.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: ${file.path}")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
