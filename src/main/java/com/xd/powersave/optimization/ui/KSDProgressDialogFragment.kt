/*
 * Dialog fragment that inflates a progress layout and, once the view exists, fills its message
 * text from a string resource, falling back to a default loading string.
 */
package com.xd.powersave.optimization.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.xd.powersave.optimization.R
import kotlinx.android.synthetic.main.sj_fragment_progress_dialog.*

/**
 * 使用 [KSDProgressDialogFragment] 展示统一的加载进度提示框。
 */
class KSDProgressDialogFragment : DialogFragment() {

    private var messageResId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sj_fragment_progress_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // tvMessage is looked up in the inflated view, so it works only after onCreateView has
        // returned; a null messageResId selects R.string.loaing.
        tvMessage.setText(getString(messageResId ?: R.string.loaing))
    }

}
