/*
 * Builds the account and settings screen: a push toggle stored in PowerConfig, links to agreement
 * pages and sub-screens, a manual update check, and two confirm-then-exit flows. All wiring
 * happens in initView, where each row gets a ClickBinder listener that logs an analytics event and
 * then opens a page or dialog or starts a request. The update check runs as a coroutine held in
 * job. The unregister and revoke-agreement flows both post exitRunnable to handler with a 3000 ms
 * delay. onDestroy clears that handler and cancels job, so leaving the screen stops both a pending
 * exit and a running check.
 */
package com.xd.powersave.optimization.ui.mine

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.apix.ApiService
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.dialog.DeleteUserDialog
import com.xd.powersave.optimization.dialog.UnregisterAccountDialog
import com.xd.powersave.optimization.dialog.UpdateDialog
import com.xd.powersave.optimization.util.setOnClickAction
import com.xd.powersave.optimization.model.KSDUpdateInfoBean
import com.xd.powersave.optimization.model.KSDUpdateRequest
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.ui.web.WebPageLauncher
import com.xd.powersave.optimization.util.ActivityCollector
import com.xd.powersave.optimization.util.AppInfo
import com.xd.powersave.optimization.util.ChannelUtils
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.DeviceInfo
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.ToastUtil
import com.xd.powersave.optimization.util.VersionChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

/**
 * 我的-页面
 *
 */
class KSDMeActivity : BaseKSDActivity() {

    /**
     * Each dialog field starts null. The unregister, exit and revoke dialogs are built on first
     * use and then reused. updateDialog is replaced on every successful check.
     */
    private var updateDialog: UpdateDialog? = null // 更新
    private var logoutDialog: UnregisterAccountDialog? = null// 注销
    private var exitDialog: UnregisterAccountDialog? = null// 退出
    private var deleteUserDialog: DeleteUserDialog? = null// 撤销协议

    /**
     * Read once in initView and not used again in this class.
     */
    private var deviceId: String? = null

    private var job: Job? = null // 检查更新协程
    /**
     * The only handler that carries exitRunnable, so the removeCallbacksAndMessages calls in
     * exitRunnable and onDestroy reach every pending exit.
     */
    private var handler: Handler = Handler()
    override fun getLayoutId(): Int = R.layout.sj_fragment_me

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the top bar by the status bar height so its content sits below the system bar.
        StatusBarHelper.setStatusBarPadding(this, findView(R.id.rl_mine_top) as RelativeLayout)
        (findView(R.id.iv_back) as ImageView).setOnClickListener { finish() }
        deviceId = DeviceInfo.getDeviceId()
        val llSetting = findView(R.id.ll_setting) as LinearLayout
        // The settings row is always hidden on this screen.
        llSetting.visibility = View.GONE

        val tvVersion = findView(R.id.tv_version) as TextView
        // A version name of "1.2.0" is shown as "V 1.2.0".
        tvVersion.text = "V " + AppInfo.getVersionName()
        val ivCheck = findView(R.id.iv_check) as ImageButton
        // The switch starts from the stored push flag, so it matches what was saved on a previous
        // visit.
        ivCheck.isSelected = PowerConfig.getInstance().isPersonPush

        // Flips the selected state and writes it straight to PowerConfig, so no save step is
        // needed.
        ivCheck.setOnClickAction {
            val isSelected = ivCheck.isSelected
            ivCheck.isSelected = !isSelected
            PowerConfig.getInstance().isPersonPush = ivCheck.isSelected
        }
        val rl_update1 = findView(R.id.rl_update1) as RelativeLayout
        ClickBinder.bind(rl_update1, object : ClickBinder.ClickListener {
            override fun onClick() {
                // The analytics event is logged before the request, so it counts every tap whether
                // or not the check succeeds.
                MobclickAgent.onEvent(this@KSDMeActivity, "jcgx")
                val ksdUpdateRequest = KSDUpdateRequest()
                ksdUpdateRequest.appSource = "yhjl"
                ksdUpdateRequest.channelName = ChannelUtils.getChannel(this@KSDMeActivity)
                ksdUpdateRequest.configKey = "version_message_info"
                // Runs on the main dispatcher, so the toasts and dialog can touch views directly.
                // `job` keeps only the most recent check; each click replaces it, and leaving the
                // screen cancels it.
                job = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val apiService = ApiService(2)
                        val client = apiService.buildClient()
                        val response = client.queryUpdateConfig(ksdUpdateRequest)
                        // A usable reply needs code 200, non-null data and a non-empty
                        // configValue. Any other reply falls to the else branch and shows the
                        // up-to-date toast.
                        if (response.code == 200 && response.data != null && response.data.configValue?.isNotEmpty() == true) {
                            // configValue is itself a JSON string, which is parsed a second time
                            // into the update bean.
                            val ksdUpdateInfoBean =
                                Gson().fromJson(response.data.configValue,
                                    KSDUpdateInfoBean::class.java)

                            // Only status 1 goes on to the version comparison. Any other status
                            // reports the app as up to date.
                            if (response.data.status == 1) {
                                // With status 1 but no bean or no versionId, no dialog and no
                                // toast is shown.
                                if (ksdUpdateInfoBean != null && ksdUpdateInfoBean.versionId != null) {
                                    // The dialog is shown only when isNewVersion returns true for
                                    // the installed version name against the server versionId.
                                    if (VersionChecker.isNewVersion(
                                            AppInfo.getVersionName(),
                                            ksdUpdateInfoBean.versionId!!,
                                        )
                                    ) {
                                        // The bean fields are force-unwrapped. If one is null, the
                                        // exception is caught below and the user sees the
                                        // up-to-date toast instead.
                                        updateDialog = UpdateDialog(
                                            this@KSDMeActivity,
                                            ksdUpdateInfoBean.versionId!!,
                                            ksdUpdateInfoBean.versionBody!!,
                                            ksdUpdateInfoBean.downloadUrl!!,
                                            ksdUpdateInfoBean.mustUpdate!!
                                        )
                                        updateDialog!!.show()
                                    } else {
                                        ToastUtil.show("您已是最新版本")
                                    }
                                }
                            } else {
                                ToastUtil.show("您已是最新版本")
                            }
                        } else {
                            ToastUtil.show("您已是最新版本")
                        }
                    } catch (e: Exception) {
                        // Network errors and parse errors all end here with the same message the
                        // user sees when no update exists.
                        ToastUtil.show("您已是最新版本")
                    }
                }
            }
        })
        val rl_invite1 = findView(R.id.rl_invite1) as RelativeLayout
        ClickBinder.bind(rl_invite1, object : ClickBinder.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@KSDMeActivity, "xhys")
                WebPageLauncher.open(this@KSDMeActivity, "user_agreement", "用户协议")
            }
        })
        val rl_gywm = findView(R.id.rl_gywm) as RelativeLayout
        ClickBinder.bind(rl_gywm, object : ClickBinder.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@KSDMeActivity, "gywm")
                startActivity<KSDAboutUsActivity>()
            }
        })
        val rl_yjfk = findView(R.id.rl_yjfk) as RelativeLayout
        ClickBinder.bind(rl_yjfk, object : ClickBinder.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@KSDMeActivity, "yjfk")
                startActivity<KSDFeedbackActivity>()
            }
        })
        val rl_ys = findView(R.id.rl_ys) as RelativeLayout
        ClickBinder.bind(rl_ys, object : ClickBinder.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@KSDMeActivity, "ysxy")
                WebPageLauncher.open(this@KSDMeActivity, "privacy_agreement", "隐私政策")
            }
        })
        val rl_account_unregist = findView(R.id.rl_account_unregist) as RelativeLayout
        ClickBinder.bind(rl_account_unregist, object : ClickBinder.ClickListener {
            override fun onClick() {
                // The dialog is built with 0, while the follow-up exit dialog uses 1. The listener
                // is set again on every tap, with the same effect each time.
                if (logoutDialog == null) {
                    logoutDialog = UnregisterAccountDialog(this@KSDMeActivity, 0)
                }
                logoutDialog!!.setOnConfirmListener(object : UnregisterAccountDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // Confirming here does not exit yet. It opens the second dialog, so
                        // unregistering needs two confirmations.
                        showExitDialog()
                    }
                })
                logoutDialog!!.show()
            }
        })
        val rl_sdk = findView(R.id.rl_sdk) as RelativeLayout
        ClickBinder.bind(rl_sdk, object : ClickBinder.ClickListener {
            override fun onClick() {
                WebPageLauncher.open(this@KSDMeActivity, "sdk_list_agreement", "第三方SDK列表")
            }
        })
        val rl_detailed = findView(R.id.rl_detailed) as RelativeLayout
        ClickBinder.bind(rl_detailed, object : ClickBinder.ClickListener {
            override fun onClick() {
                WebPageLauncher.open(this@KSDMeActivity, "detailed_list_agreement", "收集个人信息明示清单")
            }
        })
        val rl_delete_user = findView(R.id.rl_delete_user) as RelativeLayout
        ClickBinder.bind(rl_delete_user, object : ClickBinder.ClickListener {
            override fun onClick() {
                if (deleteUserDialog == null) {
                    deleteUserDialog = DeleteUserDialog(this@KSDMeActivity)
                }
                deleteUserDialog!!.setOnConfirmListener(object : DeleteUserDialog.OnConfirmListener {
                    override fun onConfirm() {

                        Toast.makeText(
                            this@KSDMeActivity,
                            "已撤销协议，3s后将自动退出应用",
                            Toast.LENGTH_SHORT
                        ).show()
                        // This posts the same exitRunnable as the unregister flow. The app closes
                        // about 3000 ms after the toast unless the activity is destroyed first.
                        handler.postDelayed(exitRunnable, 3000) // 延迟3秒执行

                    }
                })
                deleteUserDialog!!.show()
            }
        })
    }

    override fun initData() {
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Both confirm flows post this same runnable. Clearing the handler's queue first drops any
     * other pending copy, so a second confirm within the 3 s window adds no second run. It turns
     * push off in PowerConfig, clears the store (the agreement flag with it), then closes the
     * app's activities.
     */
    private val exitRunnable = Runnable {

        handler.removeCallbacksAndMessages(null)
        PowerConfig.getInstance().isPersonPush = false
        // 清除缓存数据
        PrefsUtil.clear()
        ActivityCollector.getInstance().finishAll()
    }

    /**
     * Reached only from the unregister dialog's confirm. It builds the dialog with 1 on first use
     * and reuses it afterwards.
     */
    fun showExitDialog() {
        if (exitDialog == null) {
            exitDialog = UnregisterAccountDialog(this@KSDMeActivity, 1)
        }
        exitDialog!!.setOnConfirmListener(object : UnregisterAccountDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(this@KSDMeActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // If onDestroy runs within these 3000 ms, the queue is cleared and the exit never
                // happens.
                handler.postDelayed(exitRunnable, 3000) // 延迟3秒执行

            }
        })
        exitDialog!!.show()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending exitRunnable so it cannot run after this activity is gone.
        handler.removeCallbacksAndMessages(null)
        // Stops an update check still in flight, so it cannot show its dialog or toast for a
        // destroyed activity.
        job?.cancel()

    }

    /**
     * Holds views by id for the life of the activity, so repeated findView calls skip
     * findViewById.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun findView(id: Int): View? {
        // getOrPut treats a stored null like a missing key, so an id with no view is searched
        // again on each call instead of being cached.
        return viewCache.getOrPut(id) { findViewById(id) }
    }
}
