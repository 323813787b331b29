/*
 * Creates the view model and registers observers before the base runs initView and initData, so
 * both can use mViewModel, which is unset earlier.
 */
package com.xd.powersave.optimization.ui.base

import android.os.Bundle

import com.xd.powersave.optimization.vm.base.KSDBaseViewModel

abstract class BaseKSDVMActivity<VM : KSDBaseViewModel> : BaseKSDActivity() {

    lateinit var mViewModel: VM

    abstract fun createViewModel(): VM

    abstract fun initObserver()

    override fun initPage(savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        initObserver()
        super.initPage(savedInstanceState)
    }
}
