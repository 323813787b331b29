/*
 * Robolectric tests of the agreement dialog that SplashActivityZs shows on first launch. Agreeing
 * must start MainActivity only after the splash delay and be remembered, so a second launch shows
 * no dialog. Cancelling must close the splash without starting anything and leave the question
 * open for the next launch.
 */
package com.xd.powersave.optimization.ui.splash

import android.view.View
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.host.AppTest
import com.xd.powersave.optimization.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SplashTest : AppTest() {

    @Test
    fun agreeingOpensMainAndIsRememberedAtNextLaunch() {
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertFalse(dialog.isShowing)
        // Nothing at 3.9 s and MainActivity by 4.1 s puts the delay between the two.
        idleFor(3900)
        assertNull("main opens only after the splash delay", shadowOf(splash).peekNextStartedActivity())
        idleFor(200)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        // Next launch: the splash shows no dialog and goes straight to main.
        stopKoin()
        RuntimeEnvironment.getApplication().onCreate()
        // Counting shown dialogs lets the check below prove that the second launch showed none.
        val shown = ShadowDialog.getShownDialogs().size
        val again = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        idleFor(4100)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun cancelLeavesWithoutAgreeing() {
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<View>(R.id.tv_cancel).performClick()
        idleFor(4100)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        Robolectric.buildActivity(SplashActivityZs::class.java).setup()
        // A new dialog instance on the next launch shows that the refusal was not stored.
        assertNotSame("the dialog asks again", first, ShadowDialog.getLatestDialog())
    }
}
