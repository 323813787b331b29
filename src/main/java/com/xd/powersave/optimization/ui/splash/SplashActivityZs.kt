/*
 * Splash screen that makes the user accept the agreements before opening MainActivity. initView
 * first refreshes the stored agreement URLs: they are fixed for one channel, and for all other
 * channels they are fetched in a coroutine that the rest of the flow does not wait for. If the
 * agreements were already accepted, MainActivity opens after a 4-second delay. Otherwise a dialog
 * is shown: agreeing records acceptance, initialises the app and schedules the same delayed
 * launch, while cancelling closes the splash. onDestroy drops any pending launch.
 */
package com.xd.powersave.optimization.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.app.KSDMyApplication
import com.xd.powersave.optimization.apix.ApiService
import com.xd.powersave.optimization.config.AppConfig
import com.xd.powersave.optimization.ui.MainActivity
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.Analytics
import com.xd.powersave.optimization.util.ChannelUtils
import com.xd.powersave.optimization.util.PrefsUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivityZs : BaseKSDActivity() {

    /**
     * This handler is created while the activity is constructed on the main thread, so posted
     * runnables run on the main looper.
     */
    private val handler = Handler()
    /**
     * Sent to MainActivity as the "index" extra; no shown code changes it from 0.
     */
    private var tabIndex = 0
    private var isAgreed: Boolean? = false
    private var isReady: Boolean? = isAgreed

    val viewCache = mutableMapOf<Int, View>()


    override fun getLayoutId(): Int = R.layout.sj_activity_splash

    override fun initData() { /* no-op */
    }

    override fun initView(savedInstanceState: Bundle?) {
        loadAgreementUrls()
        if (AppConfig.isAgreementAccepted()) {
            scheduleGoMain()
        } else {
            AgreementDialog.show(this, object : AgreementDialog.AgreementListener {
                override fun onAgree() {
                    // Acceptance is stored first, so later launches skip the dialog and go
                    // straight to scheduleGoMain.
                    AppConfig.setAgreementAccepted(true)
                    initApp()
                    scheduleGoMain()
                }

                override fun onCancel() {
                    finish()
                }
            })
        }
    }

    override fun findView(resId: Int): View? {
        return viewCache.getOrPut(resId) { findViewById<View>(resId) ?: return null }
    }

    private fun loadAgreementUrls() {
        // For this channel the URLs are written synchronously and no request is made.
        if (ChannelUtils.getChannel(this) == "baidu") {
            PrefsUtil.put("privacy_agreement", "https://agreements.example/privacy.html")
            PrefsUtil.put("user_agreement", "https://agreements.example/user.html")
            PrefsUtil.put("sdk_list_agreement", "https://agreements.example/sdk-list.html")
            PrefsUtil.put("detailed_list_agreement", "https://agreements.example/detailed-list.html")
            return
        }
        // Runs on the main dispatcher, so the preference writes happen on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val resp = ApiService(2).buildClient().fetchAgreementConfig()
                // Any other response leaves the previously stored URLs unchanged.
                if (resp.code == 200 && resp.data != null) {
                    // Types 1, 2, 7 and 8 map to the privacy, user, SDK-list and detailed-list
                    // keys, and other types are ignored. If two items share a type, the later
                    // item's URL overwrites the earlier one.
                    for (item in resp.data) {
                        if (item != null && item.protocolType == 1) {
                            PrefsUtil.put("privacy_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType == 2) {
                            PrefsUtil.put("user_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType == 7) {
                            PrefsUtil.put("sdk_list_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType == 8) {
                            PrefsUtil.put("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
                // on failure the previously stored agreement URLs stay in use
            }
        }
    }

    private fun initApp() {
        (application as KSDMyApplication).initUmeng()
    }

    fun scheduleGoMain() {
        // Each call posts its own runnable, which fires after 4000 ms unless onDestroy removes it
        // first.
        handler.postDelayed(goMainRunnable, 4000)
    }

    private val goMainRunnable = Runnable {
        Analytics.onEvent("splash", "goMain")
        openMain(tabIndex)
    }

    private fun openMain(index: Int) {
        val i = Intent(this@SplashActivityZs, MainActivity::class.java)
        i.putExtra("tag", "splash")
        i.putExtra("index", index)
        i.putExtra("fromTag", 1)
        // If MainActivity is already in the task, the activities above it are cleared. finish()
        // then removes the splash screen itself.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback, so a delayed goMainRunnable cannot start
        // MainActivity after the splash is gone.
        handler.removeCallbacksAndMessages(null)
    }
}
