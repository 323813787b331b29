/*
 * Collects user feedback: the user picks a category in a radio group, types the feedback text and
 * an 11-digit phone number, then presses commit. The commit handler checks the phone and content,
 * packs them with app version and device id into a KSDFeedbackBean, and passes it to the view
 * model's submitFeedback. The result comes back through resultLiveData, which initObserver watches
 * to show a message and close the page. feedbackType is the only state that the radio listener and
 * the commit handler share, and a reused contact dialog lets the user copy a fixed text.
 */
package com.xd.powersave.optimization.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.util.isMobileNumber
import com.xd.powersave.optimization.model.KSDFeedbackBean
import com.xd.powersave.optimization.util.AppInfo
import com.xd.powersave.optimization.util.DeviceInfo
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.StringUtils
import com.xd.powersave.optimization.util.ToastUtil
import com.xd.powersave.optimization.vm.KSDFeedbackViewModel
import com.xd.powersave.optimization.ui.base.BaseKSDVMActivity

import kotlinx.android.synthetic.main.sj_activity_feedback.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 意见反馈页面
 */
class KSDFeedbackActivity : BaseKSDVMActivity<KSDFeedbackViewModel>() {

    /**
     * Holds the code for the checked option: 1, 2, 3 or 99 for rb_jy, rb_ts, rb_gz and rb_qt. Only
     * the commit handler reads it, so it stays 1 if the user never changes the selection.
     */
    private var feedbackType = 1 //反馈类型，默认 1，随选中的选项改变
    /**
     * Created on the first showContactDialog call and kept for later calls.
     */
    private var dialog: Dialog? = null

    override fun createViewModel(): KSDFeedbackViewModel = getViewModel()

    override fun initObserver() {
        // Every emitted value is shown as a toast and then finish() runs, so any result closes the
        // page.
        mViewModel.resultLiveData.observe(this, {
            ToastUtil.show(it)
            finish()
        })
    }

    override fun getLayoutId(): Int = R.layout.sj_activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this,findViewById(R.id.rl_top))
        StatusBarHelper.setTransparent(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field length after the change, so the toast appears on every edit
                // while the length is 200 or more. For example, deleting from 205 to 204
                // characters still shows it. This code only warns and does not cut the text.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtil.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        findViewById<RadioGroup>(R.id.rg_feedback)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.rb_jy -> {
                        feedbackType = 1
                        rb_jy.setTextColor(resources.getColor(R.color.color_383838))
                        rb_ts.setTextColor(resources.getColor(R.color.color_888888))
                        rb_gz.setTextColor(resources.getColor(R.color.color_888888))
                        rb_qt.setTextColor(resources.getColor(R.color.color_888888))
                    }
                    R.id.rb_ts -> {
                        feedbackType = 2
                        rb_jy.setTextColor(resources.getColor(R.color.color_888888))
                        rb_ts.setTextColor(resources.getColor(R.color.color_383838))
                        rb_gz.setTextColor(resources.getColor(R.color.color_888888))
                        rb_qt.setTextColor(resources.getColor(R.color.color_888888))

                    }
                    R.id.rb_gz -> {
                        feedbackType = 3
                        rb_jy.setTextColor(resources.getColor(R.color.color_888888))
                        rb_ts.setTextColor(resources.getColor(R.color.color_888888))
                        rb_gz.setTextColor(resources.getColor(R.color.color_383838))
                        rb_qt.setTextColor(resources.getColor(R.color.color_888888))

                    }
                    R.id.rb_qt -> {
                        feedbackType = 99
                        rb_jy.setTextColor(resources.getColor(R.color.color_888888))
                        rb_ts.setTextColor(resources.getColor(R.color.color_888888))
                        rb_gz.setTextColor(resources.getColor(R.color.color_888888))
                        rb_qt.setTextColor(resources.getColor(R.color.color_383838))

                    }
                    else -> {
                    }
                }
            }


        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_commit).setOnClickListener{
            val telephone = findViewById<EditText>(R.id.et_phone).text.toString()
            // Checks the raw, untrimmed text. For example, "13800000000 " with a trailing space
            // has length 12 and is rejected here.
            if (telephone.length!=11 || !isMobileNumber(telephone)) {
                ToastUtil.show("请输入正确的手机号码")
                return@setOnClickListener

            }
            // The trim drops every character up to ' ' (spaces and control characters), so
            // feedback made only of whitespace counts as blank and is rejected.
            if(StringUtils.isBlank(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' })
                ||StringUtils.isBlank(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' })
                ||telephone.length!=11){
                ToastUtil.show("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }

            val bean = KSDFeedbackBean()
            bean.appSource = "yhjl"
            bean.appVersion = AppInfo.getVersionName()
            bean.deviceId = DeviceInfo.getDeviceId()
            bean.content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
            bean.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
            bean.feedbackType = feedbackType
            // Nothing is returned here; the outcome arrives later through resultLiveData.
            mViewModel.submitFeedback(bean)

        }



        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showContactDialog()
        }
    }


    private fun showContactDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.DialogTheme2)
        }
        // The content view and both click listeners are set on every call, including when the
        // dialog object is reused.
        dialog!!.setContentView(R.layout.sj_dialog_kf)
        dialog!!.findViewById<View>(R.id.iv_fock).setOnClickListener {
           dialog!!.dismiss()
        }
        dialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // "Label" is only the clip's description; the fixed text is what goes to the
            // clipboard.
            val clip = ClipData.newPlainText("Label", "123456789")
            cm.setPrimaryClip(clip)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        // Tapping outside closes the dialog, as does the iv_fock view.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }


    /**
     * No data is loaded on open; the page only sends data when the user commits.
     */
    override fun initData() {

    }
}
