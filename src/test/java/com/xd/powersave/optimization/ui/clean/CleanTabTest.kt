/*
 * End-to-end Robolectric tests of the clean tab, driven as a user taps through it. CleanTestBase
 * sends Rx computation work to a TestScheduler and IO work to the trampoline, so scans finish
 * inline and timers move only when tick advances the clock and the main looper together. A test
 * starts MainActivity with main, taps a tile, takes the started intent with opened, builds that
 * screen with open, and feeds results back through receiveResult. Files for the list screens are
 * written under external storage first, and the schedulers are reset after every test.
 */
package com.xd.powersave.optimization.ui.clean

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.host.AppTest
import com.xd.powersave.optimization.ui.MainActivity
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.getStoragePermissions
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Drives the clean tab as a user does: Rx timers on a test clock kept in step with the looper, scans inline. */
abstract class CleanTestBase : AppTest() {
    /**
     * All computation-scheduler timers wait on this clock, and none of them fires until tick moves
     * it.
     */
    private val clock = TestScheduler()
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun schedulers() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // The trampoline runs IO work on the calling thread, so a scan completes before the call
        // that started it returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    /**
     * Clears both handlers so that later tests get the normal schedulers.
     */
    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    protected fun grantStorage() = shadowOf(app).grantPermissions(*getStoragePermissions())

    /**
     * setup runs the activity through create, start and resume, and idle then drains the work
     * those steps posted.
     */
    protected fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    protected fun tap(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick(); idle()
    }

    protected fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Consumes the next started intent, checks its target and builds that screen from it.
     */
    protected fun <T : Activity> open(from: Activity, type: Class<T>): T = open(opened(from, type), type)

    protected fun <T : Activity> open(intent: Intent, type: Class<T>): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /**
     * nextStartedActivity removes the intent it returns, so each call consumes one start; with
     * none queued, the test fails here.
     */
    protected fun opened(from: Activity, type: Class<*>): Intent {
        val intent = shadowOf(from).nextStartedActivity ?: error("no screen opened")
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    /** Moves the Rx clock and the main looper on together, in 100 ms steps. */
    protected fun tick(millis: Long) {
        // The count truncates: tick(150) moves only 100 ms, and tick(6000) makes 60 steps. Short
        // steps let looper work posted by one Rx timer run before the next timer fires.
        repeat((millis / 100).toInt()) {
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS); idleFor(100)
        }
    }

    protected fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    protected fun dialogTap(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick(); idle()
    }

    /**
     * Parent directories are created so that nested names such as Download/keep.apk work; the
     * content is that many zero bytes.
     */
    protected fun file(name: String, bytes: Int) =
        File(Environment.getExternalStorageDirectory(), name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    protected fun list(a: Activity): RecyclerView = a.findViewById(R.id.recycler_view)

    protected fun tapRow(a: Activity, position: Int) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for a row that is
        // not laid out.
        list(a).scrollToPosition(position); idle()
        list(a).findViewHolderForAdapterPosition(position)!!.itemView.performClick(); idle()
    }

    protected fun rowSize(a: Activity, position: Int): String {
        list(a).scrollToPosition(position); idle()
        return list(a).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_size).text.toString()
    }
}

class CleanTabTest : CleanTestBase() {

    @Test
    fun phoneOptimiseRunsThreeStepsAndTheTabShowsTheFinalScore() {
        val main = main()
        tap(main, R.id.iv_lijql)
        val request = opened(main, ClearOptActivityFF::class.java)
        val opt = open(request, ClearOptActivityFF::class.java)
        tick(6000)
        assertEquals("优化完成", text(opt, R.id.tv_progress_name_3))
        val finish = open(opt, FinishActivityFF::class.java)
        assertEquals("手机优化完成", text(finish, R.id.tv_common_title))
        assertTrue(opt.isFinishing)
        // Hands the optimise screen's result to MainActivity, which then shows the new score on
        // the tab.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        idle()
        assertEquals(text(opt, R.id.tv_opt_score), text(main, R.id.tv_safe_score))
    }

    @Test
    fun rubbishScanThenCleanEmptiesTheTile() {
        // Saved so that the finally block restores the default locale for other tests.
        val before = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY) // a comma decimal mark must not break the size texts
        try {
            val main = main()
            val size = PowerConfig.getInstance().rubbishSize
            assertEquals("${size}MB", text(main, R.id.tv_rubbish_size))
            tap(main, R.id.rl_rubbish)
            val request = opened(main, ClearRubbishActivityFF::class.java)
            val rubbish = open(request, ClearRubbishActivityFF::class.java)
            assertEquals("停止", text(rubbish, R.id.tv_stop))
            tick(8000)
            // Eight seconds of scan timers turn the stop button into the clean button.
            assertEquals("放心清理", text(rubbish, R.id.tv_stop))
            tap(rubbish, R.id.tv_stop)
            assertEquals(size, dialogText(R.id.tv_size).removeSuffix("MB").toDouble(), 0.001)
            dialogTap(R.id.tv_sure)
            assertEquals("清理中", text(rubbish, R.id.tv_stop))
            // Six more seconds of clock time let cleaning reach the finish screen.
            tick(6000)
            assertEquals("清理垃圾完成", text(open(rubbish, FinishActivityFF::class.java), R.id.tv_common_title))
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
            idle()
            // After the result the tile reads zero, and a further tap only shows a toast and opens
            // nothing.
            assertEquals("0.0MB", text(main, R.id.tv_rubbish_size))
            tap(main, R.id.rl_rubbish)
            assertEquals("暂无垃圾可清理", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(main).nextStartedActivity)
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun speedUpFinishesAndIsRefusedForTenMinutes() {
        val main = main()
        assertEquals("${PowerConfig.getInstance().speedPercent}%已占用", text(main, R.id.tv_speedup))
        tap(main, R.id.rl_speedup)
        val speed = open(main, PhoneSpeedActivityFF::class.java)
        tick(4000)
        assertEquals("手机加速完成", text(open(speed, FinishActivityFF::class.java), R.id.tv_common_title))
        // The finish records the speed-up time in preferences within the last minute, and the next
        // tap is then refused.
        assertTrue(System.currentTimeMillis() - PrefsUtil.getLong("speed_time") < 60_000)
        tap(main, R.id.rl_speedup)
        assertEquals("您的手机状态已经很好了待会再来加速吧", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun deepCleanScansStorageThenOpensTheThreeLists() {
        grantStorage()
        val data = Environment.getDataDirectory().path
        ShadowStatFs.registerStats(data, 16 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024) // 64 GiB, 16 GiB free
        val main = main()
        tap(main, R.id.rl_sdql)
        val deep = open(main, DeepClearActivityFF::class.java)
        // 75 matches the used share: 48 of 64 GB is 75 percent.
        assertEquals("75", text(deep, R.id.tv_opt_score))
        assertEquals("已用/共：48.0GB/64.0GB", text(deep, R.id.tv_av_tot_memory))
        assertEquals("扫描完成", text(deep, R.id.tv_scan_state))
        tap(deep, R.id.ll_azb)
        opened(deep, InstallPkgActivityFF::class.java)
        tap(deep, R.id.ll_sptp)
        // The video-and-photo tile opens its list with file_type 1.
        assertEquals(1, opened(deep, VideoPhotoActivityFF::class.java).getIntExtra("file_type", 0))
        tap(deep, R.id.ll_ypwj)
        opened(deep, AudioFileActivityFF::class.java)
    }

    @Test
    fun apkListDeletesTheCheckedPackage() {
        // 1536 bytes shows as 1.50KB and 3 * 1024 * 1024 bytes as 3.00MB; notes.txt is not a
        // package, so the list has two rows.
        val keep = file("Download/keep.apk", 1536)
        val gone = file("gone.apk", 3 * 1024 * 1024)
        file("notes.txt", 10)
        // Makes gone.apk five seconds newer, and the assertions expect it in row 0.
        gone.setLastModified(keep.lastModified() + 5000)
        val pkg = open(Intent(app, InstallPkgActivityFF::class.java), InstallPkgActivityFF::class.java)
        assertEquals(2, list(pkg).adapter!!.itemCount)
        assertEquals("3.00MB", rowSize(pkg, 0))
        assertEquals("1.50KB", rowSize(pkg, 1))
        tapRow(pkg, 0)
        assertEquals("已选择1个", text(pkg, R.id.tv_select_count))
        tap(pkg, R.id.tv_clear)
        assertEquals("您勾选了1个文件，是否确认删除？", dialogText(R.id.tv_content))
        dialogTap(R.id.tv_sure)
        assertFalse(gone.exists())
        assertTrue(keep.exists())
        assertEquals(1, list(pkg).adapter!!.itemCount)
        assertEquals("已选择0个", text(pkg, R.id.tv_select_count))
        assertTrue(ShadowDialog.getLatestDialog() is com.xd.powersave.optimization.ui.clean.dialog.DeleteFinishDialog)
    }

    @Test
    fun photoListFromTheTabDeletesTheSelectedPhoto() {
        grantStorage()
        // The photo screen lists only the picture and leaves out the mp4 in the same folder.
        val photo = file("DCIM/a.jpg", 2048)
        file("DCIM/clip.mp4", 4096)
        val main = main()
        tap(main, R.id.ll_tpzq)
        val photos = open(main, VideoPhotoActivityFF::class.java)
        assertEquals("图片专清", text(photos, R.id.tv_title))
        assertEquals(1, list(photos).adapter!!.itemCount)
        tapRow(photos, 0)
        assertEquals("已选择1张", text(photos, R.id.tv_select_count))
        tap(photos, R.id.tv_clear)
        dialogTap(R.id.tv_sure)
        assertFalse(photo.exists())
        // data reads the adapter's backing list, which is empty after the delete.
        assertEquals(0, list(photos).adapter!!.data().size)
    }

    @Test
    fun audioListDeletesTheSelectedFile() {
        val song = file("Music/a.mp3", 100)
        val other = file("Music/b.wav", 200)
        val audio = open(Intent(app, AudioFileActivityFF::class.java), AudioFileActivityFF::class.java)
        assertEquals(2, list(audio).adapter!!.itemCount)
        // The test does not rely on row order; it finds the 100-byte file in either row.
        val index = if (rowSize(audio, 0) == "100B") 0 else 1
        tapRow(audio, index)
        tap(audio, R.id.tv_clear)
        assertEquals("您勾选了1个文件，是否确认删除？", dialogText(R.id.tv_content))
        dialogTap(R.id.tv_sure)
        assertFalse(song.exists())
        assertTrue(other.exists())
        // Only b.wav remains, and it is now at row 0.
        assertEquals("200B", rowSize(audio, 0))
    }

    @Test
    fun weChatCleanScansConfirmsAnimatesAndThenSkipsForFiveMinutes() {
        val main = main()
        tap(main, R.id.ll_wxzq)
        val wx = open(main, WeChatClearActivityFF::class.java)
        // This screen's scan runs on looper time, so idleFor, not tick, lets it finish and open
        // the confirm dialog.
        idleFor(3100)
        // The four rows (in MB) add up to the total shown in M, which the dialog repeats.
        val total = text(wx, R.id.tv_total_cache).removeSuffix("M")
        val rows = listOf(R.id.tv_cache, R.id.tv_cache_two, R.id.tv_cache_3, R.id.tv_cache_4)
        // The 0.03 margin lets the rounded rows differ slightly from the total.
        assertEquals(total.toDouble(), rows.sumOf { text(wx, it).removeSuffix("MB").toDouble() }, 0.03)
        assertEquals("${total}MB", dialogText(R.id.tv_size))
        dialogTap(R.id.tv_sure)
        // Confirming finishes this screen and starts the animation screen.
        assertTrue(wx.isFinishing)
        val anim = open(wx, WeChatAnimActivityFF::class.java)
        idleFor(3100)
        assertEquals("微信专清完成", text(open(anim, FinishActivityFF::class.java), R.id.tv_common_title))
        tap(main, R.id.ll_wxzq)
        val again = open(main, WeChatClearActivityFF::class.java)
        // Within five minutes, the WeChat screen goes straight to the finish screen with
        // from_statu 5.
        assertEquals(5, opened(again, FinishActivityFF::class.java).getIntExtra("from_statu", 0))
    }

    @Test
    fun finishScreenTilesOpenTheirListsAndTheHandHintIsRememberedOnce() {
        grantStorage()
        // Reused below to open the finish screen a second time.
        val intent = Intent(app, FinishActivityFF::class.java).putExtra("from_statu", 3)
        val finish = open(intent, FinishActivityFF::class.java)
        // On the first visit the hand hint shows.
        assertEquals(View.VISIBLE, finish.findViewById<View>(R.id.lottie_hand).visibility)
        tap(finish, R.id.ll_dspzq)
        assertEquals(3, opened(finish, VideoPhotoActivityFF::class.java).getIntExtra("file_type", 0))
        tap(finish, R.id.ll_tpzq)
        assertEquals(2, opened(finish, VideoPhotoActivityFF::class.java).getIntExtra("file_type", 0))
        tap(finish, R.id.ll_sdql)
        opened(finish, DeepClearActivityFF::class.java)
        assertTrue(finish.isFinishing)
        // The second visit hides the hint, so the hint was remembered outside the first activity.
        val again = open(intent, FinishActivityFF::class.java)
        assertEquals(View.GONE, again.findViewById<View>(R.id.lottie_hand).visibility)
    }
}

/**
 * Casts to the quick adapter to reach its data list; any other adapter type throws
 * ClassCastException.
 */
private fun RecyclerView.Adapter<*>.data(): List<*> =
    (this as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data
