/*
 * Robolectric tests of the Me screen and the flows it starts: the entry from the main screen, the
 * update check and download, the push toggle, the rows that open agreement pages, feedback and
 * about, and revoking or unregistering. ApiStandIn.start() is called before each test. Steps that
 * wait on the network use waitUntil, and timed steps use idleFor. Tests that redirect api.host or
 * switch on StrictMode restore them in finally, because both stay set in the process for later
 * tests.
 */
package com.xd.powersave.optimization.ui.mine

import android.content.Intent
import android.os.Environment
import android.os.StrictMode
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.config.AppConfig
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.dialog.DeleteUserDialog
import com.xd.powersave.optimization.dialog.UnregisterAccountDialog
import com.xd.powersave.optimization.dialog.UpdateDialog
import com.xd.powersave.optimization.host.ApiStandIn
import com.xd.powersave.optimization.host.AppTest
import com.xd.powersave.optimization.ui.MainActivity
import com.xd.powersave.optimization.ui.splash.AgreementDialog
import com.xd.powersave.optimization.ui.splash.SplashActivityZs
import com.xd.powersave.optimization.ui.web.KSDH5Activity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

class MeTest : AppTest() {

    @Before
    fun api() = ApiStandIn.start()

    /**
     * A new activity on each call, so any state a later me() sees must have come from storage, not
     * from the earlier view.
     */
    private fun me() = Robolectric.buildActivity(KSDMeActivity::class.java).setup().get()

    private fun tap(dialog: android.app.Dialog, id: Int) = dialog.findViewById<View>(id).performClick()

    @Test
    fun meIsReachedFromTheWifiTab() { // the battery tab's entry is checked in BatteryHomeTest
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_three).performClick()
        idle()
        // single{} fails unless exactly one visible fragment holds iv_setting, so the tapped
        // button belongs to the fragment of the tab just opened.
        val shown = main.supportFragmentManager.fragments.single { !it.isHidden && it.view?.findViewById<View>(R.id.iv_setting) != null }
        shown.requireView().findViewById<View>(R.id.iv_setting).performClick()
        assertEquals(KSDMeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun updateIsOfferedDownloadedAndHandedToTheInstaller() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // a phone's shared storage
        ReflectionHelpers.callStaticMethod<Unit>(StrictMode::class.java, "enableDeathOnFileUriExposure") // as a phone's ActivityThread
        try {
            val me = me()
            // The earlier copy on shared storage is named after the URL's last segment.
            val old = File(Environment.getExternalStorageDirectory(), "xiya/optimization-9.0.0.apk?bytes=2097152")
            // The file must exist before the check so that its deletion can be observed.
            old.apply { parentFile!!.mkdirs(); writeText("old") }
            me.findViewById<View>(R.id.rl_update1).performClick()
            waitUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("V9.0.0", dialog.findViewById<TextView>(R.id.tv_new_version).text.toString())
            // Offering the update alone must remove the earlier copy, before any new download.
            assertFalse("the old download is deleted", old.exists())
            tap(dialog, R.id.bt_update)
            // peekNextStartedActivity leaves the intent in place for nextStartedActivity below to
            // take.
            waitUntil { shadowOf(me).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
            val install = shadowOf(me).nextStartedActivity
            assertEquals("content", install.data!!.scheme)
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            val apk = File(me.filesDir, "xiya/xiya.apk")
            // The content URI must serve exactly the bytes of the downloaded file in
            // filesDir/xiya/xiya.apk.
            assertArrayEquals(apk.readBytes(), me.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
            // 2097152 bytes (2 MiB) is the bytes= value in the download URL's last segment, as the
            // old file's name above shows.
            assertEquals(2097152L, apk.length())
            assertEquals("升级中(100%)", dialog.findViewById<TextView>(R.id.tv_updatedialog_msg).text.toString())
        } finally {
            ReflectionHelpers.callStaticMethod<Unit>(StrictMode::class.java, "disableDeathOnFileUriExposure")
        }
    }

    @Test
    fun updateWithoutSharedStorageDownloadsAndReportsAFailedInstall() {
        // With shared storage unmounted, the download is expected to land in filesDir anyway, as
        // checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        val me = me()
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the install start fails.
        shadowOf(me.application).checkActivities(true) // a phone with no package installer
        me.findViewById<View>(R.id.rl_update1).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // The storage warning comes when the dialog is offered, before any tap.
        assertEquals("SDCard不存在或者写保护", ShadowToast.getTextOfLatestToast())
        tap(dialog, R.id.bt_update)
        waitUntil { ShadowToast.getTextOfLatestToast() == "安装失败" }
        assertEquals(2097152L, File(me.filesDir, "xiya/xiya.apk").length())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ll_button).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.number_progress_bar).visibility)
    }

    @Test
    fun updateIsOfferedOnlyWhenTheServersVersionIsNewer() {
        val me = me()
        // The mutable package info lets each pass change the installed versionName that the screen
        // compares against.
        val info = shadowOf(me.packageManager).getInternalMutablePackageInfo(me.packageName)
        val host = System.getProperty("api.host")
        try {
            // Installed 10.0 is newer than 9.0.0 as numbers (not as text), 9.0 the same; an
            // unreachable server offers nothing either.
            for (installed in listOf("10.0", "9.0", "unreachable")) {
                if (installed == "unreachable") System.setProperty("api.host", "http://127.0.0.1:1/") else info.versionName = installed
                // Counting toasts, not reading their text, detects each pass's new toast even
                // though all three show the same message.
                val toasts = ShadowToast.shownToastCount()
                me.findViewById<View>(R.id.rl_update1).performClick()
                waitUntil { ShadowToast.shownToastCount() > toasts }
                // installed is the assertion's message, naming the failing case.
                assertEquals(installed, "您已是最新版本", ShadowToast.getTextOfLatestToast())
            }
        } finally {
            System.setProperty("api.host", host)
        }
        // Across all three passes, the last dialog shown must not be an update offer.
        assertFalse(ShadowDialog.getLatestDialog() is UpdateDialog)
    }

    @Test
    fun pushToggleIsStored() {
        me().findViewById<ImageButton>(R.id.iv_check).performClick()
        assertTrue(me().findViewById<ImageButton>(R.id.iv_check).isSelected)
        me().findViewById<ImageButton>(R.id.iv_check).performClick()
        assertFalse(me().findViewById<ImageButton>(R.id.iv_check).isSelected)
    }

    @Test
    fun rowsOpenTheAgreementPagesFeedbackAndAbout() {
        val me = me()
        // Each row must open KSDH5Activity with its agreement key in the url extra.
        val pages = mapOf(
            R.id.rl_invite1 to "user_agreement", R.id.rl_ys to "privacy_agreement",
            R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement",
        )
        for ((row, key) in pages) {
            me.findViewById<View>(row).performClick()
            val intent = shadowOf(me).nextStartedActivity
            assertEquals(KSDH5Activity::class.java.name, intent.component!!.className)
            assertEquals(key, intent.getStringExtra("url"))
        }
        me.findViewById<View>(R.id.rl_yjfk).performClick()
        assertEquals(KSDFeedbackActivity::class.java.name, shadowOf(me).nextStartedActivity.component!!.className)
        me.findViewById<View>(R.id.rl_gywm).performClick()
        // The about page is built from the intent the row started.
        val about = Robolectric.buildActivity(KSDAboutUsActivity::class.java, shadowOf(me).nextStartedActivity).setup().get()
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    @Test
    fun revokeClearsTheStoreAndClosesTheAppAfterThreeSeconds() {
        // The agreement is accepted first so that revoking has something to clear.
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        tap(ShadowDialog.getLatestDialog(), R.id.tv_agree)
        val me = me()
        // Push is switched on so that its reset below can be observed.
        me.findViewById<View>(R.id.iv_check).performClick()
        me.findViewById<View>(R.id.rl_delete_user).performClick()
        tap(ShadowDialog.getLatestDialog() as DeleteUserDialog, R.id.tv_sure)
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // Still open at 2.9 s and closed at 3.1 s puts the exit at about the 3 s the toast names;
        // the splash must close too.
        idleFor(2900)
        assertFalse(me.isFinishing)
        idleFor(200)
        assertTrue(me.isFinishing && splash.isFinishing)
        assertFalse(AppConfig.isAgreementAccepted() || PowerConfig.getInstance().isPersonPush)
        // The next launch asks for the agreement again.
        Robolectric.buildActivity(SplashActivityZs::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog() is AgreementDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun unregisterAsksTwiceThenClearsTheStoreAndExits() {
        val me = me()
        // Switched on so that the reset after unregistering can be observed.
        me.findViewById<View>(R.id.iv_check).performClick()
        me.findViewById<View>(R.id.rl_account_unregist).performClick()
        val first = ShadowDialog.getLatestDialog() as UnregisterAccountDialog
        tap(first, R.id.tv_sure)
        // The first confirmation leads to a second dialog, and only the second one's confirm
        // clears the store.
        val second = ShadowDialog.getLatestDialog() as UnregisterAccountDialog
        assertEquals("确认注销", second.findViewById<TextView>(R.id.tv_title).text.toString())
        assertFalse(first.isShowing)
        tap(second, R.id.tv_sure)
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        idleFor(3000)
        assertTrue(me.isFinishing)
        assertFalse(PowerConfig.getInstance().isPersonPush)
    }
}
