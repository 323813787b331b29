/*
 * Drives the WiFi password book, in which the list screen starts the add/edit form for a result
 * and the form checks each field before saving. The edit helper follows that request by hand. It
 * opens the form with the captured Intent, fills and saves it, and returns a result to the book,
 * so the later assertions see the book after it has come back. Saved entries are read as the
 * string stored under "password_list" in PrefsUtil.
 */
package com.xd.powersave.optimization.ui.connect.netspeed

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.util.PrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The WiFi password book: add, edit, copy and delete, and the checks before an entry is saved. */
class WifiPasswordTest : WifiToolTest() {

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Clicks and then idles, so toasts and finishing done on the looper are visible to the next
     * assertion.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /** Follows the book's tap into the add/edit screen, runs [fill] there and brings its result back. */
    private fun WifiPasswordDSActivity.edit(fill: AddWifiPasswordDSActivity.() -> Unit) {
        // The book's request is taken from its queue of activities started for a result. Its
        // Intent reaches the form unchanged, so the form opens in the same add or edit mode the
        // book asked for.
        val request = shadowOf(this).nextStartedActivityForResult
        val form = open(AddWifiPasswordDSActivity::class.java, request.intent)
        form.fill()
        form.tap(R.id.tv_add_password)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(form.isFinishing)
        // The result goes back as RESULT_CANCELED with no data, yet the assertions after each edit
        // still expect the book's list to show the change.
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        idle()
    }

    /**
     * Returns the first laid-out row, or null when the list shows none.
     */
    private fun WifiPasswordDSActivity.row(): View? = findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0)

    @Test
    fun passwordBookAddsEditsCopiesAndDeletes() {
        val book = fromWifiTab(R.id.ll_pwd_history, WifiPasswordDSActivity::class.java)
        book.tap(R.id.tv_password_add)
        // Tapping iv_type_jt picks the place that the row then labels 家庭; without a place the form
        // refuses to save, as the second test shows.
        book.edit { type(R.id.et_remarks, "office"); type(R.id.et_name, "Home"); type(R.id.et_password, "secret123"); tap(R.id.iv_type_jt) }
        val row = book.row()!!
        assertEquals(listOf("office", "Home", "secret123", "家庭"),
            listOf(R.id.tv_password_remarks, R.id.tv_password_name, R.id.tv_password_pwd, R.id.tv_password_type).map { row.text(it) })

        // The two copy buttons put the password and the name on the clipboard; each tap replaces
        // the clip, so only the latest one is checked.
        row.findViewById<View>(R.id.tv_password_copy_p).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("secret123", clipboard.primaryClip!!.getItemAt(0).text.toString())
        row.findViewById<View>(R.id.tv_password_copy_n).performClick()
        assertEquals("Home", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        // Editing opens the same form filled from the entry, with its place already selected; only
        // the password is changed.
        row.findViewById<View>(R.id.iv_password_edit).performClick()
        book.edit {
            assertEquals("Home", findViewById<EditText>(R.id.et_name).text.toString())
            assertTrue(findViewById<View>(R.id.iv_type_jt).isSelected)
            type(R.id.et_password, "newsecret")
        }
        assertEquals("newsecret", book.row()!!.text(R.id.tv_password_pwd))
        // One item after the edit means the entry was replaced rather than added again.
        assertEquals(1, (book.findViewById<RecyclerView>(R.id.recycler_view).adapter as RecyclerView.Adapter<*>).itemCount)

        book.row()!!.findViewById<View>(R.id.iv_password_delete).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        // The confirmation names the network. Confirming stores the list as an empty JSON array
        // and closes the dialog.
        assertTrue(confirm.findViewById<TextView>(R.id.tv_content).text.contains("Home"))
        confirm.findViewById<View>(R.id.tv_sure).performClick()
        idle()
        assertEquals("[]", PrefsUtil.getString("password_list"))
        assertFalse(confirm.isShowing)
    }

    @Test
    fun entryIsSavedOnlyWithAllFieldsAndAPlace() {
        // The form is opened directly with password_id -1 instead of through the book.
        val form = open(AddWifiPasswordDSActivity::class.java, Intent(app, AddWifiPasswordDSActivity::class.java).putExtra("password_id", -1))
        // Each step fills one more field and names the refusal toast the next save must show, so
        // the fields are checked in the order remarks, name, password, place.
        val steps = listOf<Pair<() -> Unit, String>>(
            {} to "请输入备注",
            { form.type(R.id.et_remarks, "office") } to "请输入wifi名称",
            { form.type(R.id.et_name, "Home") } to "请输入wifi密码",
            { form.type(R.id.et_password, "secret123") } to "请选择wifi地点",
        )
        for ((fill, refusal) in steps) {
            fill()
            form.tap(R.id.tv_add_password)
            assertEquals(refusal, ShadowToast.getTextOfLatestToast())
            // A refused save writes nothing, so the stored list stays absent, and the form stays
            // open.
            assertNull(PrefsUtil.getString("password_list"))
            assertFalse(form.isFinishing)
        }
        form.tap(R.id.iv_type_sc)
        form.tap(R.id.tv_add_password)
        assertTrue(form.isFinishing)
        // With the place picked, the save goes through and closes the form, and the stored list
        // holds an entry with networkId 1.
        assertTrue(PrefsUtil.getString("password_list")!!.contains("\"networkId\":1"))
    }
}
