/*
 * Lists the audio files found by a media scanner in a four-column grid, lets the user select up to
 * ten, and deletes them after a confirmation dialog. Loading runs on an IO thread through a
 * Flowable that emits no items and only completes. On completion, the main thread hides the
 * scanning view, shows the content and builds the adapter over audioFiles. Selection lives in each
 * JunkInfo's isSelected flag, and updateSelectCount rebuilds the counter text and button state
 * from those flags after every change.
 */
package com.xd.powersave.optimization.ui.clean

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.util.showDeleteFilesDialog
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.ui.clean.adapter.FFAudioAdapter
import com.xd.powersave.optimization.ui.clean.bean.JunkInfo
import com.xd.powersave.optimization.ui.clean.dialog.DeleteFinishDialog
import com.xd.powersave.optimization.ui.clean.scan.MediaScanner
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.ToastUtil
import io.reactivex.BackpressureStrategy
import io.reactivex.FlowableEmitter
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

class AudioFileActivityFF : BaseKSDActivity() {
    /**
     * Null until onLoaded builds it, so every use goes through a safe call and sees no data before
     * loading completes.
     */
    private var adapter: FFAudioAdapter? = null
    /**
     * Starts empty; loadMusic replaces it with the scanner's list, and initRecycler hands that
     * same list to the adapter.
     */
    private var audioFiles: MutableList<JunkInfo> = ArrayList()
    private var subscription: Disposable? = null
    override fun getLayoutId(): Int {
        return R.layout.yh_activity_audio_file
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this@AudioFileActivityFF, findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarHelper.setTransparent(this@AudioFileActivityFF, true)
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_waste),
            object : ClickBinder.ClickListener {
                override fun onClick() {
                    onBackPressed()

                }
            })
        ClickBinder.bind(findViewById<TextView>(R.id.tv_clear),
            object : ClickBinder.ClickListener {
                override fun onClick() {
                    // The selection is read when the button is pressed, so the dialog count and
                    // the list passed to deleteFiles match. With no adapter yet, the dialog is
                    // asked for 0 files.
                    val selectItems: List<JunkInfo>? = adapter?.data?.filter { it.isSelected }
                    showDeleteFilesDialog(selectItems?.size ?: 0) {
                        deleteFiles(selectItems)
                    }
                }
            })
        loadAudioFiles()

    }

    /**
     * Removes an item from the adapter only when the scanner reports it deleted, so files that
     * fail to delete stay listed and stay selected. Null or empty input returns before any refresh
     * or dialog.
     */
    private fun deleteFiles(selected: List<JunkInfo>?) {
        if (selected == null || selected.isEmpty()) {
            return
        }
        for (junk in selected) {
            val deleted: Boolean = MediaScanner.getInstance(this@AudioFileActivityFF).deleteAudio(junk)
            if (deleted) {
                adapter?.data?.remove(junk)
            }
        }
        // A full refresh, because several positions may have been removed in one pass.
        adapter?.notifyDataSetChanged()
        updateSelectCount()
        // Shown after the loop whatever the individual results were.
        DeleteFinishDialog(this@AudioFileActivityFF).show()
    }

    private fun loadAudioFiles() {
        // 异步读取音频列表，读取完成后显示内容
        subscription = Flowable.create<Any>(
            { emitter -> loadMusic(emitter) }, BackpressureStrategy.ERROR
        )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete { onLoaded() }
            .subscribe()
    }

    /**
     * Replaces audioFiles as a whole before emitter.onComplete(), so onLoaded and initRecycler see the new
     * list.
     */
    private fun loadMusic(emitter: FlowableEmitter<Any>) {
        audioFiles =
            MediaScanner.getInstance(this@AudioFileActivityFF).getAudioFiles()

        emitter.onComplete()
    }

    /**
     * Reached on the main thread through observeOn, which is required because it touches views.
     */
    private fun onLoaded() {
        findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_content).setVisibility(View.VISIBLE)
        initRecycler()
    }

    private fun initRecycler() {
        //创建适配器
        adapter = FFAudioAdapter(this@AudioFileActivityFF)


        //创建一个GridLayoutManager
        val manager: GridLayoutManager = GridLayoutManager(this, 4)

        //设置布局方向
        manager.setOrientation(GridLayoutManager.VERTICAL)
        //为RecyclerView设置布局管理器


        findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(manager)
        //为RecyclerView设置适配器

        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)

        //设置空View
        adapter!!.setEmptyView(R.layout.yh_recycler_empty)

        adapter!!.setNewData(audioFiles)
        // The limit blocks only new selections. With 10 selected, tapping an unselected item shows
        // the toast and changes nothing. Tapping a selected item still deselects it, leaving 9.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            var item = adapter.data[position] as JunkInfo
            val count: Int? = this@AudioFileActivityFF.adapter?.data
                ?.filter { it.isSelected }
                ?.count()
            if (count != null && count >= 10 && !item.isSelected) {
                ToastUtil.show("一次最多删除10个文件")
                return@setOnItemClickListener
            }
            item.isSelected = !item.isSelected
            adapter.notifyItemChanged(position)
            updateSelectCount()

        }
        // Called once with every item unselected, so the counter starts at zero and clearing
        // starts disabled.
        updateSelectCount()
    }

    /**
     * A null adapter, before loading finishes, counts as zero selected. The disabled button is
     * greyed out.
     */
    private fun updateSelectCount() {
        val selectedCount = adapter?.data
            ?.filter { it.isSelected }
            ?.count()
        // For example, 3 selected items give the text 已选择3个 and an enabled button.
        if (selectedCount != null && selectedCount > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择" + selectedCount + "个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.color_5D93FF))
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.color_888888))
        }
    }

    override fun onBackPressed() {
        // 取消尚未完成的读取
        if (subscription != null) {
            // Stops a scan that is still running so that onLoaded does not fire after the screen
            // has gone.
            subscription!!.dispose()
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also when the screen is destroyed without back, e.g. by the system.
        subscription?.dispose()
    }
}
