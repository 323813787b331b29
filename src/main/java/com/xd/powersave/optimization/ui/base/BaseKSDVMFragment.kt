/*
 * Creates the view model when the page first loads on a visible resume, then registers observers
 * before initView and initData, so mViewModel is unset until then.
 */
package com.xd.powersave.optimization.ui.base

import com.xd.powersave.optimization.vm.base.KSDBaseViewModel

abstract class BaseKSDVMFragment<VM : KSDBaseViewModel> : BaseKSDFragment() {

    protected lateinit var mViewModel: VM

    abstract fun createViewModel(): VM

    abstract fun initObserver()

    override fun lazyLoad() {
        mViewModel = createViewModel()
        initObserver()
        super.lazyLoad()
    }
}
