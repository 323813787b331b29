/*
 * Lets the user choose images or videos from a grid and delete them. initView reads "file_type"
 * from the intent to set the title, then starts loadData, which fills the shared items list on an
 * io thread. When loading completes, the main thread hides the scanning view, shows the content
 * and builds the adapter over items. Tapping an item toggles its selection, with a limit of ten,
 * and updateSelectCount keeps the count label and the clear button in step. Clear asks for
 * confirmation, then deletes each selected item and takes out of the grid only those whose delete
 * succeeded.
 */
package com.xd.powersave.optimization.ui.clean

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.util.showDeleteFilesDialog
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.ui.clean.adapter.FFVideoPhotoAdapter
import com.xd.powersave.optimization.ui.clean.bean.JunkGroup
import com.xd.powersave.optimization.ui.clean.dialog.DeleteFinishDialog
import com.xd.powersave.optimization.ui.clean.scan.MediaScanner
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.ToastUtil
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VideoPhotoActivityFF : BaseKSDActivity() {
    private var subscription: Disposable? = null
    /**
     * Both the title and loadData read this value, so it must be set in initView before loadData
     * runs; any value other than 1, 2 or 3 leaves the title unchanged and items empty.
     */
    private var fileType: Int? = null
    private var adapter: FFVideoPhotoAdapter? = null
    private val items = ArrayList<JunkGroup>()

    override fun getLayoutId(): Int {
        return R.layout.yh_activity_video_photo
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst2", true)
        var rl_waste = findViewById<RelativeLayout>(R.id.rl_waste)
        StatusBarHelper.setStatusBarPadding(this, rl_waste)
        StatusBarHelper.setTransparent(this, true)
         // With the default of 1, a missing extra loads both videos and images.
         fileType = intent?.getIntExtra("file_type", 1)
        when (fileType) {
            1->{
                findViewById<TextView>(R.id.tv_title).text = "视频、图片专清"
            }
            2->{
                findViewById<TextView>(R.id.tv_title).text = "图片专清"
            }
            3->{
                findViewById<TextView>(R.id.tv_title).text = "短视频专清"
            }
        }

        ClickBinder.bind(rl_waste, object : ClickBinder.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickBinder.bind(findViewById(R.id.tv_clear), object : ClickBinder.ClickListener {
            override fun onClick() {
                // The selection is captured before the delete dialog opens, and its size is what
                // the dialog is given as the count.
                val selectedItems = adapter?.data?.filter { junk -> junk.isSelected }
                showDeleteFilesDialog(selectedItems?.size?:0) {
                    removeItems(selectedItems)
                }
            }
        })
        loadData()
    }

    /**
     * A null or empty selection returns at once without showing the finish dialog. An item whose
     * deleteMedia returns false stays in the list and stays selected, so the recount below still
     * includes it.
     */
    private fun removeItems(selectedItems: List<JunkGroup>?) {
        if (selectedItems.isNullOrEmpty())
            return
        selectedItems!!.forEach {
            if (MediaScanner.getInstance(this).deleteMedia(it)) {
                adapter?.data?.remove(it)
            }


        }
        adapter?.notifyDataSetChanged()
        updateSelectCount()
        DeleteFinishDialog(this).show()
    }

    private fun loadData() {
        // No values are emitted, only completion, so doOnComplete is what switches the screen to
        // the loaded content; items is filled on the io thread before that happens.
        subscription = Flowable.create<Any>({ emitter ->
            when (fileType) {
                1->{
                    val videos = MediaScanner.getInstance(this).videos
                    val photos = MediaScanner.getInstance(this).images
                    items.addAll(videos)
                    items.addAll(photos)
                }
                2->{
                    val photos = MediaScanner.getInstance(this).images
                    items.addAll(photos)
                }
                3->{
                    val videos = MediaScanner.getInstance(this).videos
                    items.addAll(videos)
                }
            }
            emitter.onComplete()

        }, BackpressureStrategy.ERROR).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { showContent() }.subscribe()
    }

    private fun showContent() {
        findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
        initRecycler()
    }

    /**
     * The adapter exists only from here on, so before loading finishes the clear button's filter
     * and updateSelectCount both see null and treat it as nothing selected.
     */
    private fun initRecycler() {
        adapter = FFVideoPhotoAdapter(this)
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.setOrientation(RecyclerView.VERTICAL)
        findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)
        adapter!!.setEmptyView(R.layout.yh_recycler_empty)
        adapter!!.setNewData(items)
        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        val junkGroup = adapter.data[position] as JunkGroup
                        // With ten items already selected, tapping an unselected item shows the
                        // toast and returns before the recount. Tapping a selected item still
                        // deselects it, so ten become nine.
                        if ((this@VideoPhotoActivityFF.adapter?.data?.filter { junk -> junk.isSelected }?.size ?: 0) >= 10 && !junkGroup.isSelected
                        ) {
                            ToastUtil.show( "一次最多删除10个文件")
                            return
                        }
                        junkGroup.setSelected(!junkGroup.isSelected)
                        adapter.notifyItemChanged(position)

                // This runs after every toggle, so the label and the button's enabled state follow
                // each tap.
                updateSelectCount()
            }

        })

        // Nothing is selected yet, so this first call disables the clear button and shows its grey
        // colour.
        updateSelectCount()
    }

    private fun updateSelectCount() {
        // The count is recomputed from the adapter's current data, so items already removed by
        // removeItems are not counted.
        val size = adapter?.data?.filter { junk -> junk.isSelected }?.size
        if ((size ?: 0) > 0) {
            findViewById<TextView>(R.id.tv_select_count).setText("已选择" + size + "张")
            findViewById<TextView>(R.id.tv_clear).setEnabled(true)
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.color_5D93FF))
        } else {
            findViewById<TextView>(R.id.tv_select_count).setText("已选择0张")
            findViewById<TextView>(R.id.tv_clear).setEnabled(false)
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.color_888888))
        }
    }

    override fun onBackPressed() {
        // Disposing here stops a load that is still running, so showContent does not run after the
        // user has left the screen.
        if (subscription != null) subscription!!.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also when the screen is destroyed without back, e.g. by the system.
        subscription?.dispose()
    }
}
