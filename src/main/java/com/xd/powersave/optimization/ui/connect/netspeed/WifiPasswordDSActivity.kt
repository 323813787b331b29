/*
 * Lists WiFi passwords stored as a JSON array under the preference key "password_list" and lets
 * the user edit, delete or copy each entry. refreshList decodes that array with Gson into
 * WifiConnectParams and hands it to DSPasswordAdapter. It runs at start-up, after a delete and
 * whenever AddWifiPasswordDSActivity returns with request code 999. Editing passes the entry's
 * networkId as "password_id", and adding passes -1. Deleting rewrites the stored JSON without the
 * matching entry and then reloads, so the preference stays the single source of the list.
 */
package com.xd.powersave.optimization.ui.connect.netspeed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.ui.connect.DeletePasswordDialog
import com.xd.powersave.optimization.ui.connect.WifiConnectParams
import com.xd.powersave.optimization.ui.connect.adapter.DSPasswordAdapter
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import org.jetbrains.anko.startActivityForResult

/**
 * WiFi密码管理页
 */
class WifiPasswordDSActivity : BaseKSDActivity() {

    private lateinit var adapter: DSPasswordAdapter

    override fun getLayoutId(): Int = R.layout.jz_activity_wifi_password

    override fun initView(savedInstanceState: Bundle?) {

        // Both flags are set to true every time the view is initialised.
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst1", true)

        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.setStatusBarPadding(this, rlTop)

        StatusBarHelper.setTransparent(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // 创建竖向的 LinearLayoutManager
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager  // 使用竖向布局管理器

        adapter = DSPasswordAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The adapter shows this layout whenever refreshList supplies an empty list.
        adapter.setEmptyView(R.layout.jz_item_password_empty)
        // Child clicks are routed by view id. The position indexes the adapter's current data,
        // which refreshList replaces after each change.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as WifiConnectParams
            when (view.id) {
                R.id.iv_password_edit -> {
                    // The editor's result comes back under 999, which makes onActivityResult
                    // reload the list.
                    startActivityForResult<AddWifiPasswordDSActivity>(999, "password_id" to item.networkId)
                }
                R.id.iv_password_delete -> {
                    // The entry's password must be non-null here. The removal only runs if the
                    // user confirms in the dialog.
                    val deleteDialog = DeletePasswordDialog(this, item.password!!)
                    deleteDialog.setOnConfirmListener(object : DeletePasswordDialog.ConfirmListener {
                        override fun onConfirm() {
                            // 用户点击确认后的逻辑
                            removePassword(item)
                        }
                    })
                    deleteDialog.show()

                }
                R.id.tv_password_copy_n -> {
                    // 获取剪贴板管理器
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // 创建一个剪贴板对象
                    val clip = ClipData.newPlainText("Label", item.password)
                    // 将内容复制到剪贴板中
                    clipboard.setPrimaryClip(clip)
                    // 弹出提示，告诉用户复制成功
                    Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
                }
                // This button copies the entry's capabilities value, not its password.
                R.id.tv_password_copy_p -> {
                    // 获取剪贴板管理器
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // 创建一个剪贴板对象
                    val clip = ClipData.newPlainText("Label", item.capabilities)
                    // 将内容复制到剪贴板中
                    clipboard.setPrimaryClip(clip)
                    // 弹出提示，告诉用户复制成功
                    Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
                }
            }
        }


        ClickBinder.bind(findViewById<TextView>(R.id.tv_password_add), object : ClickBinder.ClickListener {
            override fun onClick() {
                // Passes -1 in place of a networkId when opening the editor for a new entry.
                startActivityForResult<AddWifiPasswordDSActivity>(999, "password_id" to -1)
            }
        })

        refreshList()
    }

    override fun initData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request 999 reloads the list, whatever the resultCode, so a cancelled
        // edit also refreshes.
        if (requestCode == 999) {
            refreshList()
        }
    }

    /**
     * Decodes the stored array, drops the first entry with the same networkId, writes the array
     * back and reloads. Matching has to use networkId rather than object identity because decoding
     * creates new instances.
     */
    private fun removePassword(item: WifiConnectParams) {
        val gson = Gson()
        val origin = PrefsUtil.getString("password_list")
        val removeList = gson.fromJson<Any>(origin, object : TypeToken<List<WifiConnectParams>>() {}.type) as MutableList<WifiConnectParams>
        val removeItem = removeList.firstOrNull {
            it.networkId == item.networkId
        }
        removeList.remove(removeItem)
        PrefsUtil.put("password_list", gson.toJson(removeList))
        refreshList()
    }

    /**
     * A missing or empty string and an empty array both give the adapter a fresh empty list, which
     * shows the empty view. Otherwise the decoded list becomes the adapter data. For example, "[]"
     * decodes to an empty list and takes the inner empty branch.
     */
    private fun refreshList() {
        val gson = Gson()
        val origin = PrefsUtil.getString("password_list")
        if (origin.isNullOrEmpty()) {
            adapter.setNewData(ArrayList())
        } else {
            val list: List<WifiConnectParams> = gson.fromJson(origin, object : TypeToken<List<WifiConnectParams>>() {}.type)
            if (list.isEmpty()) {
                adapter.setNewData(ArrayList())
            } else {
                adapter.setNewData(list as MutableList<WifiConnectParams>)
            }
        }
    }
}
