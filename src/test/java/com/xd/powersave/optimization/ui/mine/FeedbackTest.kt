/*
 * Robolectric tests of the feedback screen, with ApiStandIn.start() called before each test. The
 * screen is always opened through the Me screen's feedback row, and submit(...) fills both fields
 * before tapping commit. A successful send is checked both by the toast and by the record that
 * appears under ApiStandIn.store. A refused input must leave the screen open.
 */
package com.xd.powersave.optimization.ui.mine

import android.view.View
import android.widget.EditText
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.host.ApiStandIn
import com.xd.powersave.optimization.host.AppTest
import com.xd.powersave.optimization.model.KSDFeedbackBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class FeedbackTest : AppTest() {

    @Before
    fun api() = ApiStandIn.start()

    private fun open(): KSDFeedbackActivity {
        val me = Robolectric.buildActivity(KSDMeActivity::class.java).setup().get()
        me.findViewById<View>(R.id.rl_yjfk).performClick()
        return Robolectric.buildActivity(KSDFeedbackActivity::class.java, shadowOf(me).nextStartedActivity).setup().get()
    }

    private fun KSDFeedbackActivity.submit(idea: String, phone: String) {
        findViewById<EditText>(R.id.et_idea).setText(idea)
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun feedbackReachesTheServer() {
        val page = open()
        // nanoTime makes the content unique, so last { content in it } finds this run's record
        // even if the file holds earlier ones.
        val content = "充电慢 " + System.nanoTime()
        // Selecting rb_gz is what the record's feedbackType 3 is checked against.
        page.findViewById<View>(R.id.rb_gz).performClick()
        page.submit(content, "13800138000")
        // The answer arrives on another thread; waitUntil keeps running the main looper until the
        // page closes.
        waitUntil { page.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        val line = File(ApiStandIn.store, "feedback.jsonl").readLines().last { content in it }
        assertTrue(line, "\"feedbackType\":3" in line && "\"contactInformation\":\"13800138000\"" in line)
    }

    @Test
    fun phoneNumberAndContentAreCheckedBeforeSending() {
        val page = open()
        // One number with 2 as its second digit and one with only ten digits must both be refused.
        for (phone in listOf("12800138000", "1380013800")) {
            page.submit("好用", phone)
            assertEquals(phone, "请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        }
        page.submit(" \n ", "13800138000")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        // A second of idling shows that no delayed close follows the refusals.
        idleFor(1000)
        assertFalse(page.isFinishing)
    }

    @Test
    fun refusedOrFailedRequestIsReportedAsFailure() {
        val page = open()
        // The stand-in answers code 400 for blank content: the result is an error, not success.
        page.mViewModel.submitFeedback(KSDFeedbackBean().apply { content = " " })
        waitUntil { page.isFinishing }
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast())
        val host = System.getProperty("api.host")
        // Port 1 on the loopback address gives a refused connection; the property is restored in
        // finally because it stays set for later tests.
        System.setProperty("api.host", "http://127.0.0.1:1/")
        try {
            val other = open()
            other.submit("好用", "13800138000")
            waitUntil { other.isFinishing }
            assertEquals("提交失败", ShadowToast.getTextOfLatestToast())
        } finally {
            System.setProperty("api.host", host)
        }
    }
}
