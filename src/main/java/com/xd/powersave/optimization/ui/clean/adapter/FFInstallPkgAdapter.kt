/*
 * Binds AppJunkInfo rows for install packages and picks an icon in three steps: the item's own
 * drawable, then one read from the archive by loadApkIcon, then a fixed fallback image.
 */
package com.xd.powersave.optimization.ui.clean.adapter

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.clean.bean.AppJunkInfo
import com.xd.powersave.optimization.util.FileUtil

class FFInstallPkgAdapter(context: Context) :
    BaseQuickAdapter<AppJunkInfo, BaseViewHolder>(R.layout.yh_item_install_pkg, null) {

    override fun convert(holder: BaseViewHolder, item: AppJunkInfo) {
        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        val ivSelected = holder.getView<ImageView>(R.id.iv_selected)
        if (item.icon != null) {
            ivIcon.setImageDrawable(item.icon)
        } else {
            // The item's appName is passed as the archive path here.
            val drawable = loadApkIcon(context, item.appName)
            if (drawable != null) {
                ivIcon.setImageDrawable(drawable)
            } else {
                ivIcon.setImageResource(R.mipmap.iv_nol_apk)
            }
        }
        // The name field shows packageName, not appName.
        holder.setText(R.id.tv_name, item.packageName)
        holder.setText(R.id.tv_size, FileUtil.formatSize(item.size))
        ivSelected.isSelected = item.isChecked
    }

    /**
     * 加载安装包内的icon
     */
    fun loadApkIcon(context: Context, apkFilePath: String?): Drawable? {
        val pm = context.packageManager
        // A null path becomes the string "null" through toString.
        val packageInfo =
            pm.getPackageArchiveInfo(apkFilePath.toString(), PackageManager.GET_ACTIVITIES)
        if (packageInfo != null) {
            val applicationInfo = packageInfo.applicationInfo
            // Pointing both source paths at the archive lets loadIcon read the icon from the
            // uninstalled file's resources.
            applicationInfo.sourceDir = apkFilePath
            applicationInfo.publicSourceDir = apkFilePath
            // An OutOfMemoryError while decoding the icon is swallowed, so the method returns null
            // and the caller falls back to the default image.
            try {
                return applicationInfo.loadIcon(pm) //得到图标信息
            } catch (e: java.lang.OutOfMemoryError) {
            }
        }
        return null
    }

}
