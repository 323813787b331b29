/*
 * Lists saved network speed test results and lets the user clear them. initView sets up the back
 * and delete buttons and the RecyclerView with its adapter, then calls loadHistory once; initData
 * does nothing. loadHistory reads NetSpeedHistory into the adapter and toggles the delete icon. It
 * runs again after the delete dialog is confirmed, so the list and the icon match the cleared
 * history.
 */
package com.xd.powersave.optimization.ui.connect.netspeed

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.StatusBarHelper

class NetSpeedHistoryDSActivity : BaseKSDActivity() {

    /**
     * Nullable because it is only assigned in initView; loadHistory reaches it through a safe
     * call.
     */
    private var adapter: NetSpeedHistoryAdapter? = null

    override fun getLayoutId(): Int = R.layout.ydt_activity_net_speed_history

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById<FrameLayout>(R.id.rl_main_top))
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false)
        immersionBar.init()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        ClickBinder.bind(findViewById<ImageView>(R.id.iv_delete), object : ClickBinder.ClickListener {
            override fun onClick() {
                val deleteDialog = NetSpeedDeleteDialog(this@NetSpeedHistoryDSActivity)
                deleteDialog.listener = object : NetSpeedDeleteDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // Clearing and then reloading leaves the list on its empty view and hides
                        // the delete icon.
                        NetSpeedHistory.clearHistory()
                        loadHistory()
                    }
                }
                deleteDialog.show()
            }
        })

        val historyAdapter = NetSpeedHistoryAdapter(this)
        adapter = historyAdapter
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = historyAdapter
        // The empty layout is set before the first load, so an empty history shows it right away.
        historyAdapter.setEmptyView(R.layout.ydt_item_netspeed_history_empty)

        loadHistory()
    }

    override fun initData() {
    }

    private fun loadHistory() {
        val history = NetSpeedHistory.getHistory()
        // A null or empty history hides the delete icon, since there is nothing to clear.
        if (history == null || history.isEmpty()) {
            findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
        }
        adapter?.setNewData(history)
    }
}
