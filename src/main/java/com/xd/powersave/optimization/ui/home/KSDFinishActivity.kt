/*
 * Shows the result screen after a phone-speed, battery-saving or cooling flow finishes, and lists
 * the other flows as follow-up items. initView reads the "from_statu" extra to set the title,
 * result texts and the two code strings. It then fills a RecyclerView from ids stored under
 * "finishitemIds", or from a default set, and writes the chosen ids back. Tapping an item's button
 * opens the matching activity and closes this one. Item ids 2, 3 and 11 are the same values the
 * status branches handle.
 */
package com.xd.powersave.optimization.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.adapter.KSDFinishActivityAdapter
import com.xd.powersave.optimization.config.PowerConfig
import com.xd.powersave.optimization.model.KSDFinishBean
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper

class KSDFinishActivity : BaseKSDActivity() {
    private var adapter: KSDFinishActivityAdapter? = null

    /**
     * Statuses 2 and 11 overwrite both codes, so these starting values remain only for status 3 or
     * an unmatched status.
     */
    private var reportCode = "945555610"

    private var statCode = "8041934717800041"

    /**
     * The base setup runs first, and the light status-bar font is applied after it.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        // Light status-bar icons
        ImmersionBar.with(this).statusBarDarkFont(false).init()
    }

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_activity_finish
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {

        val headLayout = findViewById<RelativeLayout>(R.id.rl_com_title)
        StatusBarHelper.setStatusBarPadding(this, headLayout)

        var title: String
        var content: String
        // A missing extra gives 1, which matches no branch, so the texts from the layout and the
        // starting codes stay unchanged.
        var status = intent.getIntExtra("from_statu", 1)

        when (status) {
            2-> {
                title = "手机加速"
                content = "加速完成"
                findViewById<TextView>(R.id.tv_common_title).text = title
                findViewById<TextView>(R.id.tv_finish_context).text = content
                findViewById<TextView>(R.id.tv_style_ok).text = "已为您成功加速20%"

                reportCode = "945555664"
                statCode = "6051833767000509"
            }
            3-> {
                title = "一键省电"
                content = "优化完成"
                findViewById<TextView>(R.id.tv_common_title).text = title
                findViewById<TextView>(R.id.tv_finish_context).text = content
                // The font tag makes only the number 30 yellow. The rest of the text keeps the
                // view's colour.
                findViewById<TextView>(R.id.tv_style_ok).text = Html.fromHtml("续航时间已延长<font color='#FFDD56'>30</font>分钟")

            }
            11-> {
                title = "电池降温"
                content = "降温完成"
                findViewById<TextView>(R.id.tv_common_title).text = title
                findViewById<TextView>(R.id.tv_finish_context).text = content
                // The temperature is read from the PowerConfig singleton once, when the screen
                // opens. It does not update afterwards.
                findViewById<TextView>(R.id.tv_style_ok).text = "当前电池温度${PowerConfig.getInstance().getTempMin()}°C"

                reportCode = "945555680"
                statCode = "7021938727919359"
            }
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = layoutManager
        adapter = KSDFinishActivityAdapter(mutableListOf())
        findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
        // Only clicks on tv_btn act. Once finish has been called, the isFinishing check stops a
        // second tap from launching another activity.
        adapter!!.setOnItemChildClickListener { baseAdapter, view, position ->
            val bean = baseAdapter.data[position] as KSDFinishBean
            if (view.id == R.id.tv_btn) {
                if (isFinishing) {
                    return@setOnItemChildClickListener
                }
                // An item id other than 2, 3 or 11 does nothing, and this screen stays open.
                when (bean.itemId) {
                    2 -> {
                        startActivity(Intent(this, KSDPhoneSpeedActivity::class.java))
                        finish()
                    }
                    3 -> {
                        startActivity(Intent(this, KSDBatteryOptActivity::class.java))
                        finish()
                    }
                    11 -> {
                        startActivity(Intent(this, KSDPhoneHCoolingActivity::class.java))
                        finish()
                    }
                }

            }
        }
        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener {
            finish()
        }
        val itemIdsString = PrefsUtil.getString("finishitemIds")
        // A null or empty preference gives an empty list. Any other value is split on commas.
        var ids = if (itemIdsString.isNullOrEmpty()) mutableListOf() else itemIdsString.split(",").toMutableList()
        val finishList = mutableListOf<KSDFinishBean>()

        // Fall back to the default items, leaving out the one just finished
        if (ids.size < 4) {
            // For example, status 3 gives ["2","11"]. Status 1 is not in the list, so all three
            // defaults remain.
            ids = mutableListOf("2", "3", "11")
            if (ids.contains(status.toString()))
                ids.remove(status.toString())
        }
        ids.forEachIndexed { index, s ->
            val bean = KSDFinishBean(2)
            // A stored entry that is not numeric makes toInt throw NumberFormatException.
            bean.itemId = s.toInt()
            finishList.add(bean)
        }

        adapter?.setList(finishList)
        // This joins the ids with commas, so ["2","11"] becomes "2,11". That string is read back
        // under the same key the next time the screen opens.
        var idString = ""
        ids.forEachIndexed { index, s ->
            if (idString.isEmpty())
                idString += s
            else
                idString += ",$s"
        }
        PrefsUtil.put("finishitemIds", idString)

    }
    /**
     * Any back-key event, whether down or up, finishes the screen and returns true. The default
     * back handling is therefore never reached.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }
}
