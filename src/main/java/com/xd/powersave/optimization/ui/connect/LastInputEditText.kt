package com.xd.powersave.optimization.ui.connect

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * An input whose cursor stays after the last character, also when the password is shown or hidden
 * (which would otherwise put the cursor back at the start). Ranges can still be selected.
 */
class LastInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        val length = text?.length ?: 0
        if (selStart == selEnd && selStart != length) {
            setSelection(length)
        }
    }
}
