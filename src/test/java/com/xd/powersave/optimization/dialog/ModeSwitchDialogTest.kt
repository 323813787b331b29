package com.xd.powersave.optimization.dialog

import android.widget.ImageView
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.host.AppTest
import com.xd.powersave.optimization.ui.home.KSDPhoneDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class ModeSwitchDialogTest : AppTest() {

    @Test
    fun showsTheModeAndReportsItOnConfirmOnly() {
        val activity = Robolectric.buildActivity(KSDPhoneDetailActivity::class.java).setup().get()
        val picked = mutableListOf<Int>()
        val shown = listOf(2, 3, 4).map { mode ->
            val dialog = ModeSwitchDialog(activity, mode)
            dialog.listener = object : ModeSwitchDialog.OnModeSelectListener {
                override fun onModeSelect(mode: Int) { picked += mode }
            }
            dialog.show()
            val state = listOf(dialog.findViewById<TextView>(R.id.tv_title).text.toString(),
                dialog.findViewById<ImageView>(R.id.image_1).drawable.level, dialog.findViewById<ImageView>(R.id.image_2).isSelected)
            dialog.findViewById<android.view.View>(if (mode == 3) R.id.iv_close else R.id.tv_sure).performClick()
            assertFalse(dialog.isShowing)
            state
        }
        assertEquals(listOf(listOf("智能省电模式", 4, true), listOf("超长待机模式", 4, false), listOf("睡眠模式", 0, false)), shown)
        assertEquals(listOf(2, 4), picked)
    }
}
