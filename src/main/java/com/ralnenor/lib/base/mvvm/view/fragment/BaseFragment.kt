/*
 * Base fragment that inflates layoutResId without attaching it to the container. It then calls
 * binds and startLoad, in that order, once the view exists. Unlike the activity base, it never
 * calls initImmersionBar itself, so subclasses that want styled system bars must call it.
 */
package com.ralnenor.lib.base.mvvm.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gyf.immersionbar.ImmersionBar
import com.ralnenor.lib.base.R
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.viewmodel.ViewState
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.loading

/**
 * @类名：BaseFragment
 */
abstract class BaseFragment : InjectionFragment() {
    protected abstract val layoutResId: Int

    /**
     * Final, so every subclass supplies its layout only through layoutResId.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutResId, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binds()
        startLoad()
    }

    protected open fun binds() {
    }

    protected open fun startLoad() {
    }

    protected open fun initImmersionBar(block: (ImmersionBar.() -> Unit)? = null) {
        // Bound to this fragment rather than its activity.
        ImmersionBar.with(this).apply {
            titleBar(R.id.titleViewId)
            val useDarkMode = ResUtils.getThemeBoolean(R.attr.barDarkModeDefault, true)
            statusBarDarkFont(useDarkMode)
            navigationBarDarkIcon(useDarkMode)

            block?.invoke(this)
        }.init()
    }

    /**
     * Maps a ViewState to UI feedback the same way the activity base does; states other than
     * Loading and Toast are ignored.
     */
    fun loadingOrToast(state: ViewState) {
        if (state is ViewState.Loading) {
            loading(state.isLoading)
        } else if (state is ViewState.Toast) {
            toast(state.message)
        }
    }

}
