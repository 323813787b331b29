/*
 * Lists the APK package files found by a background scan and lets the user tick up to ten of them
 * for deletion. loadFiles runs the scan on an IO thread. When it completes, the main thread hides
 * the scanning view, shows the list and setupRecyclerView builds the adapter from fileList. Each
 * tick change and each deletion calls updateSelectCount, which keeps the count label and the clear
 * button in step with the adapter's checked items. The adapter stays null until the scan
 * completes, so the click handlers and updateSelectCount reach it through null checks.
 */
package com.xd.powersave.optimization.ui.clean

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.util.showDeleteFilesDialog
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.ui.clean.adapter.FFInstallPkgAdapter
import com.xd.powersave.optimization.ui.clean.bean.AppJunkInfo
import com.xd.powersave.optimization.ui.clean.dialog.DeleteFinishDialog
import com.xd.powersave.optimization.ui.clean.scan.MediaScanner
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.ToastUtil
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class InstallPkgActivityFF : BaseKSDActivity() {
    private var adapter: FFInstallPkgAdapter? = null
    private var disposable: Disposable? = null
    /**
     * Replaced on the IO thread by the scan result, and handed to the adapter only once the scan
     * completes.
     */
    private var fileList: MutableList<AppJunkInfo> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.yh_activity_install_pkg
    }

    override fun initView(bundle: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarHelper.setTransparent(this, true)

        ClickBinder.bind(
            findViewById<RelativeLayout>(R.id.rl_waste),
            object : ClickBinder.ClickListener {
                override fun onClick() {
                    this@InstallPkgActivityFF.onBackPressed()
                }
            })
        ClickBinder.bind(
            findViewById<TextView>(R.id.tv_clear),
            object : ClickBinder.ClickListener {
                override fun onClick() {
                    val activity = this@InstallPkgActivityFF
                    // Null while the scan is still running, which gives the dialog a count of 0
                    // and the delete callback a null list.
                    val selectFiles =
                        adapter?.data?.filter { it.isChecked == true }
                    showDeleteFilesDialog(
                        selectFiles?.size ?: 0
                    ) { activity.deleteFiles(selectFiles) }
                }
            })
        loadFiles()
    }

    override fun initData() {
    }

    /**
     * Deletes each file through MediaScanner and removes it from the adapter only when that delete
     * reports success, so files that fail stay listed. The list is refreshed once, after the loop.
     * A null or empty list does nothing and shows no finish dialog.
     */
    private fun deleteFiles(list: List<AppJunkInfo>?) {
        if (list != null && list.isNotEmpty()) {
            for (info in list) {
                if (MediaScanner.getInstance(this).deleteFile(info)) {
                    val currentAdapter = adapter
                    if (currentAdapter != null) {
                        val adapterDataList: MutableList<AppJunkInfo>? = currentAdapter.data
                        if (adapterDataList != null) {
                            adapterDataList.remove(info)
                        }
                    }
                }
            }
            val currentAdapter = adapter
            if (currentAdapter != null) {
                currentAdapter.notifyDataSetChanged()
            }
            // Removed items may have been checked, so the count and the button state are
            // recomputed from the remaining data.
            updateSelectCount()
            DeleteFinishDialog(this).show()
        }
    }

    private fun loadFiles() {
        // The emitter sends no items, only completion, so all UI work hangs on doOnComplete and
        // subscribe() needs no consumer.
        disposable = Flowable.create<Any>(
            { emitter ->
                // file type 1 selects APK packages
                fileList = MediaScanner.getInstance(this).getFiles(1)
                emitter.onComplete()
            },
            BackpressureStrategy.ERROR
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                findViewById<RelativeLayout>(R.id.rl_scaning).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ll_content).setVisibility(View.VISIBLE)
                setupRecyclerView()
            }
            .subscribe()
    }

    private fun setupRecyclerView() {
        adapter = FFInstallPkgAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view)
            .setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)
        // Shown in place of the list when the scan found no files.
        adapter!!.setEmptyView(R.layout.yh_recycler_empty)
        adapter!!.setNewData(this.fileList)
        adapter!!.setOnItemClickListener(OnItemClickListener { baseAdapter, view, position ->
            val info = baseAdapter.data[position] as AppJunkInfo

            // Counted before this tap's toggle is applied.
            val selectCount = adapter?.data?.filter { it.isChecked == true }?.count()

            // A tap can always uncheck an item, but it can check one only while fewer than 10 are
            // checked. With 9 checked, the tapped item becomes the tenth. With 10 checked, tapping
            // an unchecked item shows the limit toast and leaves it unchecked.
            if (selectCount == null || selectCount < 10 || info.isChecked) {
                info.isChecked = !info.isChecked
                baseAdapter.notifyItemChanged(position)
                updateSelectCount()
            } else {
                ToastUtil.show("一次最多删除10个文件")
            }
        })
        updateSelectCount()
    }

    private fun updateSelectCount() {
        val selectCount = adapter?.data?.filter { it.isChecked == true }?.count()

        // With no adapter yet or nothing checked, the label shows 0 and the clear button is
        // disabled and greyed, so the delete dialog cannot open for an empty selection.
        if (selectCount != null && selectCount > 0) {
            findViewById<TextView>(
                R.id.tv_select_count
            ).text = "已选择" + selectCount + "个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.color_5D93FF))
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.color_888888))
        }
    }

    override fun onBackPressed() {
        // Disposing the subscription stops the scan's completion from touching the views after the
        // screen is left.
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also when the screen is destroyed without back, e.g. by the system.
        disposable?.dispose()
    }
}
