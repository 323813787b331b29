/*
 * Robolectric tests of which URL KSDH5Activity loads into its WebView, with ApiStandIn.start()
 * called before each test. loaded(...) waits until the WebView has been given a URL, since that
 * happens only after a network answer.
 */
package com.xd.powersave.optimization.ui.web

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.host.ApiStandIn
import com.xd.powersave.optimization.host.AppTest
import com.xd.powersave.optimization.ui.mine.waitUntil
import com.xd.powersave.optimization.ui.splash.SplashActivityZs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AgreementPageTest : AppTest() {

    @Before
    fun api() = ApiStandIn.start()

    private fun loaded(page: KSDH5Activity): String {
        val web = page.findViewById<WebView>(R.id.webView)
        waitUntil { shadowOf(web).lastLoadedUrl != null }
        return shadowOf(web).lastLoadedUrl
    }

    @Test
    fun agreementLinkOpensThePageTheServerNames() {
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        val tv = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agreement)
        val spans = (tv.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        spans[0].onClick(tv) // 《隐私政策》
        // The page is built from the intent that the span's click started.
        val page = Robolectric.buildActivity(KSDH5Activity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // The expected URL is the configured host plus pages/privacy.html, so the page address
        // comes from the server's answer rather than from the app.
        assertEquals(System.getProperty("api.host") + "pages/privacy.html", loaded(page))
    }

    @Test
    fun unreachableServerWithNothingStoredShowsTheErrorPage() {
        val host = System.getProperty("api.host")
        System.setProperty("api.host", "http://127.0.0.1:1/")
        try {
            // With no server reachable and nothing stored for user_agreement, the page is expected
            // to load the fixed error URL.
            val intent = Intent().putExtra("url", "user_agreement").putExtra("type", 0)
            assertEquals("https://error/", loaded(Robolectric.buildActivity(KSDH5Activity::class.java, intent).setup().get()))
        } finally {
            System.setProperty("api.host", host)
        }
    }
}
