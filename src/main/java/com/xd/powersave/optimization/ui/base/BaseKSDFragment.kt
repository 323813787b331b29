package com.xd.powersave.optimization.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

abstract class BaseKSDFragment : Fragment() {

    /**
     * Reset in onDestroyView, so a recreated view loads again.
     */
    private var loaded = false

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    // Loads the page once, on the first resume while the fragment is visible
    override fun onResume() {
        super.onResume()
        // A fragment that is hidden at resume is not loaded. It loads at a later resume when it is
        // not hidden.
        if (!loaded && !isHidden) {
            lazyLoad()
            loaded = true
        }
    }

    protected open fun lazyLoad() {
        initView()
        initData()
    }

    /**
     * Looks a view up in this fragment's view, or returns null before it exists.
     */
    open fun findView(@IdRes id: Int): View? = view?.findViewById(id)

    /**
     * Drops views a subclass has cached from findView; nothing is cached here.
     */
    open fun clearViewCache() {}

    override fun onDestroyView() {
        super.onDestroyView()
        loaded = false
    }
}
