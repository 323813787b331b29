/*
 * Shows a consent dialog on the splash screen that asks the user to accept the privacy policy and
 * user agreement before going on. The agreement text has two tappable titles; each records an
 * analytics event and then opens its document through AgreementLinks. Agree and cancel are
 * reported to the listener set by show(), and Back finishes the owning activity.
 */
package com.xd.powersave.optimization.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.umeng.analytics.MobclickAgent
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.web.WebPageLauncher
import com.xd.powersave.optimization.util.SpanUtils

class AgreementDialog(context: Context) : Dialog(context) {

    interface AgreementListener {
        fun onAgree()
        fun onCancel()
    }

    private var listener: AgreementListener? = null

    companion object {
        /**
         * A null activity means no dialog is built and nothing is shown. Otherwise the listener
         * and the owner activity are set before show(), so they are in place when onCreate runs.
         */
        fun show(activity: Activity?, listener: AgreementListener?) {
            val dialog = if (activity == null) null else AgreementDialog(activity)
            if (dialog != null) {
                dialog.setListener(listener)
                // The !! cannot fail here, because the dialog is non-null only when the activity
                // is.
                dialog.setOwnerActivity(activity!!)
                dialog.show()
            }
        }
    }

    fun setListener(listener: AgreementListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.sj_app_splash_dialog_agreement)
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setupAgreementText()
    }

    private fun setupAgreementText() {
        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)!!
        // A transparent highlight stops a coloured box from flashing behind a link when it is
        // tapped.
        tvAgreement.highlightColor = Color.TRANSPARENT

        // Each setForegroundColor and setClickSpan call comes right after the append it styles, so
        // only the two bracketed titles are coloured and clickable.
        SpanUtils.with(findViewById(R.id.tv_agreement))
            .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "ysxy")
                    AgreementLinks.openPrivacyPolicy(context)
                }

                // Sets the same blue as the foreground colour and adds an underline, so the link
                // looks the same as the text colour set above.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("和")
            .append("《用户服务协议》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "xhys")
                    AgreementLinks.openUserAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
            .create()

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(::onCancelClick)
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(::onAgreeClick)
    }

    /**
     * The click handlers use listener!!, so a listener must be set before the user taps either
     * button.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onCancelClick(view: View) {
        listener!!.onCancel()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onAgreeClick(view: View) {
        listener!!.onAgree()
        dismiss()
    }

    // Back closes the owning activity; every key event is consumed.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    /**
     * Both links open a web page through WebPageLauncher with a page key, a title and the value 1.
     */
    object AgreementLinks {
        fun openUserAgreement(context: Context) {
            WebPageLauncher.open(context, "user_agreement", "用户协议", 1)
        }

        fun openPrivacyPolicy(context: Context) {
            WebPageLauncher.open(context, "privacy_agreement", "隐私协议", 1)
        }
    }
}
