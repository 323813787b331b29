/*
 * Shows one of four agreement pages in a WebView, using the "url" extra as a preference key for
 * the page address rather than as an address itself. onCreate sets the layout, locks portrait
 * orientation, registers with ActivityCollector and styles the status bar before reading extras
 * and building views. initViews configures the WebView. It then loads a cached address, or calls
 * fetchAgreementList when type is 0 or nothing is cached for that key. fetchAgreementList
 * refreshes every cached address from the server and then hands off to loadPageOrError. The title
 * bar text follows the title the loaded page reports. onDestroy unregisters the activity and
 * destroys the WebView.
 */
package com.xd.powersave.optimization.ui.web

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.apix.ApiService
import com.xd.powersave.optimization.util.ActivityCollector
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class KSDH5Activity : AppCompatActivity() {

    /**
     * A key such as "user_agreement", matched against the same four keys in initViews and
     * loadPageOrError; any other value ends with the error address or no load at all.
     */
    private var url: String? = null
    /**
     * 0 forces a server fetch even when an address is cached; any other value tries the cache
     * first.
     */
    private var type = 0
    private var title: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any findViewById call in the later setup steps.
        setContentView(getLayoutId())
        try {
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }

        ActivityCollector.getInstance().addActivity(this)
        setupImmersiveBar()
        parseIntentAndInit()
    }

    fun setupImmersiveBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.color_FFFFFF)
            .init()
    }

    fun parseIntentAndInit() {
        // With no extras, url stays null and type stays 0, so initViews fetches and
        // loadPageOrError falls through to its else branch.
        intent.extras?.let { readExtras(it) }
        initViews()
    }

    protected fun readExtras(extras: Bundle) {
        url = extras.getString("url", "")
        title = extras.getString("title", "")
        type = extras.getInt("type", 0)
    }




    /**
     * Overwrites the title bar with each title the page reports, so the text shown comes from the
     * page rather than from the "title" extra.
     */
    private val chromeClient = object :WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    protected fun initViews() {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)

        StatusBarHelper.setStatusBarPadding(this, rlTop)

        StatusBarHelper.setTransparent(this, false)
        configureWebView()
        // Example: WebPageLauncher.open(ctx, "privacy_agreement", t) leaves type at 0 and always
        // fetches, while type 1 with a cached privacy address loads it with no network call.
        if (type == 0){
            fetchAgreementList()
        }else{
                // With a nonzero type, a url outside these four keys matches no branch and nothing
                // is loaded.
                when(url){
                    "user_agreement"-> {
                        if (PrefsUtil.getString("user_agreement").isNullOrEmpty()){
                            fetchAgreementList()
                        }else{
                            // The !! holds because the branch is taken only when the stored value
                            // is non-empty.
                            findViewById<WebView>(R.id.webView)?.loadUrl(PrefsUtil.getString("user_agreement")!!)
                        }
                    }
                    "privacy_agreement"-> {
                        if (PrefsUtil.getString("privacy_agreement").isNullOrEmpty()){
                            fetchAgreementList()
                        }else{
                            findViewById<WebView>(R.id.webView)?.loadUrl(PrefsUtil.getString("privacy_agreement")!!)
                        }
                    }

                    "sdk_list_agreement"-> {
                        if (PrefsUtil.getString("sdk_list_agreement").isNullOrEmpty()){
                            fetchAgreementList()
                        }else{
                            findViewById<WebView>(R.id.webView)?.loadUrl(PrefsUtil.getString("sdk_list_agreement")!!)
                        }
                    }
                    "detailed_list_agreement"-> {
                        if (PrefsUtil.getString("detailed_list_agreement").isNullOrEmpty()){
                            fetchAgreementList()
                        }else{
                            findViewById<WebView>(R.id.webView)?.loadUrl(PrefsUtil.getString("detailed_list_agreement")!!)
                        }
                    }

                }
        }

        bindBackButton()
    }




    // Fetches the agreement URLs, caches them and then loads the requested page
    private fun fetchAgreementList() {
        // The coroutine runs on the main dispatcher, so loadPageOrError touches the WebView on the
        // UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val api = ApiService(2).buildClient()
                val resp = api.fetchAgreementConfig()
                // The cache is rewritten only for a 200 code with non-null data; otherwise earlier
                // cached addresses stay and are still used.
                if (resp.code == 200 && resp.data != null) {
                    for (item in resp.data) {

                        // Protocol types map 1 to privacy, 2 to user, 7 to SDK list and 8 to
                        // detailed list; other types are skipped, and a repeated type overwrites
                        // the earlier entry.
                        if (item?.protocolType == 1){
                            PrefsUtil.put("privacy_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 2){
                            PrefsUtil.put("user_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 7){
                            PrefsUtil.put("sdk_list_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 8){
                            PrefsUtil.put("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // This is reached after success, a bad response code or a caught exception, so a load
            // is always attempted.
            loadPageOrError()
        }
    }

    /**
     * Loads the cached address for the url key, or the fixed error address when nothing is cached
     * or the key is unknown.
     */
    private fun loadPageOrError() {
        when(url){
            "user_agreement"-> {
                if (PrefsUtil.getString("user_agreement").isNullOrEmpty()){
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }else{
                    findViewById<WebView>(R.id.webView)?.loadUrl(PrefsUtil.getString("user_agreement")!!)
                }
            }
            "privacy_agreement"-> {
                if (PrefsUtil.getString("privacy_agreement").isNullOrEmpty()){
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }else{
                    findViewById<WebView>(R.id.webView)?.loadUrl(PrefsUtil.getString("privacy_agreement")!!)
                }
            }

            "sdk_list_agreement"-> {
                if (PrefsUtil.getString("sdk_list_agreement").isNullOrEmpty()){
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }else{
                    findViewById<WebView>(R.id.webView)?.loadUrl(PrefsUtil.getString("sdk_list_agreement")!!)
                }
            }
            "detailed_list_agreement"-> {
                if (PrefsUtil.getString("detailed_list_agreement").isNullOrEmpty()){
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                }else{
                    findViewById<WebView>(R.id.webView)?.loadUrl(PrefsUtil.getString("detailed_list_agreement")!!)
                }
            }
            else -> findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        val ws = findViewById<WebView>(R.id.webView).settings
        ws.javaScriptEnabled = true

        findViewById<WebView>(R.id.webView).webChromeClient = chromeClient
        // The WebView fetches from the network each time instead of reusing its HTTP cache.
        ws.cacheMode = WebSettings.LOAD_NO_CACHE
        ws.setSupportZoom(true)
        ws.useWideViewPort = true
        ws.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        ws.displayZoomControls = true
        ws.defaultFontSize = 12
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers applies to all WebViews in the process, not only this one.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
    }


    fun bindBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the activity outright instead of stepping back through the WebView
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
    fun getLayoutId(): Int {
        return R.layout.sj_app_web_activity
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityCollector.getInstance().removeActivity(this)
        // The WebView is looked up after super.onDestroy, and any failure during teardown is
        // swallowed.
        try {
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (e: Exception) {}
    }
}
