/*
 * Helpers for typed clicks, phone-number checks, delete confirmation and permission gating. The
 * delete dialog runs its callback only when the user confirms. checkPermissions runs its block at
 * once if the permissions are already held. Otherwise it shows an explanation dialog and, when the
 * user confirms, requests the permissions through RxPermissions.
 */
package com.xd.powersave.optimization.util

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xd.powersave.optimization.ui.clean.dialog.DeleteFileDialog
import com.xd.powersave.optimization.ui.clean.dialog.PermissionDialog
import com.xd.powersave.optimization.ui.clean.dialog.TipDialog
import com.xd.powersave.optimization.ui.connect.wificore.WifiScanner
import java.util.regex.Matcher
import java.util.regex.Pattern

@Suppress("UNCHECKED_CAST")
fun <T : View> T.setOnClickAction(block: (T.() -> Unit)) {
    this.setOnClickListener {
        // The listener's view is this same receiver, so the cast to T holds.
        block(it as T)
    }
}

fun isMobileNumber(number: String?): Boolean {
    var flag = false
    try {
        // Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For
        // example, 13812345678 passes and 12812345678 fails.
        val regex = "^1[3-9]\\d{9}$"
        val p: Pattern = Pattern.compile(regex)
        // A null number makes matcher throw; the catch then leaves flag false.
        val m: Matcher = p.matcher(number)
        flag = m.matches()
    } catch (e: Exception) {
    }
    return flag
}

fun Activity.showDeleteFilesDialog(count: Int, block: (() -> Unit)?) {
    val dialog = DeleteFileDialog(this, count)
    dialog.setOnClickListen(object : DeleteFileDialog.ClickCallback {
        override fun onSure() {
            block?.invoke()
        }
    })
    dialog.show()
}

private val STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

/**
 * Returns the same array instance each time, so edits to it affect every later caller.
 */
fun getStoragePermissions() = STORAGE_PERMISSIONS

fun FragmentActivity.checkPermissions(permissions: Array<String>, block: (() -> Unit)?) {
    if (WifiScanner.hasPermissions(*permissions)) {
        block?.invoke()
    } else {
        val dialog = PermissionDialog(this)
        dialog.setOnClickListen(object : PermissionDialog.ClickCallback {
            override fun onSure() {
                val rxPermissions = RxPermissions(this@checkPermissions)
                // requestEach emits once per permission; all of them are weighed together, so block
                // runs once when every one is granted and one TipDialog shows otherwise.
                rxPermissions.requestEach(*permissions).all { it.granted }.subscribe { granted ->
                    if (granted) {
                        block?.invoke()
                    } else {
                        TipDialog(this@checkPermissions, 0).show()
                    }
                }
            }
        })
        dialog.show()
    }
}
