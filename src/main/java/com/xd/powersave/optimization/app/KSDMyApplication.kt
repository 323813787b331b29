/*
 * Application startup split by process: every process stores the app context and initializes MMKV,
 * and on Android P and later each non-main process gets its own WebView data directory suffix.
 * Only the main process starts Koin, sets the default load-more view, saves the channel and, after
 * the agreement is accepted, initializes Umeng. Umeng setup registers this class for activity
 * callbacks, which are all empty.
 */
package com.xd.powersave.optimization.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.xd.powersave.optimization.config.AppConfig
import com.xd.powersave.optimization.util.ChannelUtils
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.view.roundview.RoundAdapterView
import kotlin.properties.Delegates
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

class KSDMyApplication : Application(),
    Application.ActivityLifecycleCallbacks {

    private val mainProcessName = "com.xd.powersave.optimization"

    override fun onCreate() {
        super.onCreate()
        // Set before anything else so later startup code can read the static CONTEXT.
        CONTEXT = applicationContext
        MMKV.initialize(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            // Android P requires a separate WebView data directory for each process, so any
            // process whose name differs from the package name gets its own process name as the
            // suffix.
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
        // Compares against the fixed name at the class top, not packageName, so Koin and the SDK
        // setup run once per app, not once per process.
        if (TextUtils.equals(mainProcessName, getProcessName(this))) {
            startKoin {
                androidLogger(Level.ERROR)
                androidContext(this@KSDMyApplication)
                modules(modules)
            }
            // Makes RoundAdapterView the default load-more footer for every adapter that uses the
            // load-more module.
            LoadMoreModuleConfig.defLoadMoreView = RoundAdapterView()
            reportChannel()
            // Umeng stays off until the user accepts the agreement.
            if (AppConfig.isAgreementAccepted()) {
                initUmeng()
            }
        }
    }


    /**
     * preInit must come before init; both use the channel read from ChannelUtils.
     */
    fun initUmeng() {
        //友盟初始化
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel(this))
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            ChannelUtils.getChannel(this),
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        ) //Activity页面统计模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        registerActivityLifecycleCallbacks(this)
    }

    private fun reportChannel() {
        // Saved under "cpt_chl" on every main-process start, overwriting the previous value.
        PrefsUtil.put("cpt_chl", ChannelUtils.getChannel(this))
    }

    /**
     * The first line of /proc/self/cmdline is the process name. The trim drops characters up to '
     * ', including NUL padding. The reader is closed after the read. Returns null if reading fails.
     */
    private fun getProcessName(context: Context?): String? {
        var processName: String? = null
        val bufferedReader: BufferedReader
        try {
            bufferedReader = BufferedReader(FileReader(File("/proc/self/cmdline")))
            processName = bufferedReader.use { it.readLine().trim { c -> c <= ' ' } }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return processName
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes in secondary dex files can load during
        // startup.
        MultiDex.install(base)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }


    companion object {
        /**
         * Reading this before onCreate assigns it throws IllegalStateException, as
         * Delegates.notNull requires.
         */
        var CONTEXT by Delegates.notNull<Context>()
    }
}
