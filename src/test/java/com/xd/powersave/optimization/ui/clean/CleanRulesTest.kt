/*
 * Robolectric tests for two clean-tab rules: each file list refuses an eleventh checked file, and
 * deep clean waits for storage permission. Both build on CleanTestBase, which seeds files on
 * external storage, builds screens from intents and taps views; the tests then read toasts,
 * counters and the next started activity. The private answer helper plays the system permission
 * screen: it takes the request intent the activity started and returns one result for each
 * permission name.
 */
package com.xd.powersave.optimization.ui.clean

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.clean.dialog.TipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CleanRulesTest : CleanTestBase() {

    @Test
    fun eachFileListSelectsAtMostTen() {
        // Eleven files of each kind, one more than a list may check, ten bytes each.
        repeat(11) { file("m$it.mp3", 10); file("p$it.jpg", 10); file("k$it.apk", 10) }
        // Each triple gives the screen, its file_type extra and the unit that ends its selection
        // counter.
        val screens = listOf(
            Triple(AudioFileActivityFF::class.java, 0, "个"),
            Triple(VideoPhotoActivityFF::class.java, 2, "张"),
            Triple(InstallPkgActivityFF::class.java, 0, "个")
        )
        for ((type, fileType, unit) in screens) {
            // Cleared so that the latest toast comes from this screen alone.
            ShadowToast.reset()
            val screen: Activity = Robolectric.buildActivity(type, Intent(app, type).putExtra("file_type", fileType)).setup().get()
            idle()
            (0 until 11).forEach { tapRow(screen, it) }
            assertEquals(type.simpleName, "一次最多删除10个文件", ShadowToast.getTextOfLatestToast())
            assertEquals("已选择10$unit", text(screen, R.id.tv_select_count))
            // Unchecking is always allowed, and frees a place for the eleventh file.
            tapRow(screen, 0)
            tapRow(screen, 10)
            assertEquals("已选择10$unit", text(screen, R.id.tv_select_count))
        }
    }

    @Test
    fun storagePermissionDeniedShowsOneTipAndGrantedOpensDeepCleanOnce() {
        val main = main()
        tap(main, R.id.rl_sdql)
        assertEquals("当前应用缺少存储权限，功能无法正常使用。请授予所需权限。", dialogText(R.id.tv_content))
        dialogTap(R.id.tv_sure)
        answer(main, PackageManager.PERMISSION_DENIED)
        // Exactly one tip dialog is open after the denial.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is TipDialog && it.isShowing })
        assertNull(shadowOf(main).nextStartedActivity)

        tap(main, R.id.rl_sdql)
        dialogTap(R.id.tv_sure)
        // The shadow grant lets the screen's own permission check pass once the granted answer
        // arrives.
        grantStorage()
        answer(main, PackageManager.PERMISSION_GRANTED)
        opened(main, DeepClearActivityFF::class.java)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /** Answers the system's permission screen for every permission it asked for. */
    private fun answer(activity: Activity, result: Int) {
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.action)
        // The answer echoes the requested names and repeats one result per name; for example, two
        // names and DENIED give an array of two DENIED codes.
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result })
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer)
        idle()
    }
}
