/*
 * Base activity that locks portrait orientation, inflates layoutResId, hides the action bar,
 * styles the system bars and enables swipe-back, all in onCreate. Subclasses hook in through
 * binds, called at the end of onCreate, and startLoad, called once the window is attached, so
 * loading begins after views and bindings exist. Swipe-back registration is undone in onDestroy.
 */
package com.ralnenor.lib.base.mvvm.view.activity

import android.content.pm.ActivityInfo
import android.os.Bundle

import com.gyf.immersionbar.ImmersionBar
import com.ralnenor.lib.base.R
import com.ralnenor.lib.base.ext.canSetRequestedOrientation
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.viewmodel.ViewState
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.loading
import com.parfoismeng.slidebacklib.registerSlideBack
import com.parfoismeng.slidebacklib.unregisterSlideBack

/**
 * @类名：BaseActivity
 */
abstract class BaseActivity : InjectionActivity() {

    protected abstract val layoutResId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and routed through the override below, so it may be silently
        // skipped.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        supportActionBar?.hide()
        initImmersionBar()
        // A swipe-back gesture behaves like the back button.
        registerSlideBack { onBackPressed() }
        binds()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startLoad()
    }

    protected open fun binds() {
    }

    protected open fun startLoad() {
    }


    /**
     * Pads the title bar view and picks dark icons from the theme attribute, defaulting to true;
     * block runs last so its settings override these before init.
     */
    protected open fun initImmersionBar(block: (ImmersionBar.() -> Unit)? = null) {
        ImmersionBar.with(this).apply {
            titleBar(R.id.titleViewId)
            val useDarkMode = ResUtils.getThemeBoolean(R.attr.barDarkModeDefault, true)
            statusBarDarkFont(useDarkMode)
            navigationBarDarkIcon(useDarkMode)

            block?.invoke(this)

        }.init()
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        //解决 8.0 的问题
        if (canSetRequestedOrientation()) {
            super.setRequestedOrientation(requestedOrientation)
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterSlideBack()
    }

    /**
     * Loading toggles the loading indicator, Toast shows its message, and any other state is
     * ignored.
     */
    fun loadingOrToast(state: ViewState) {
        if (state is ViewState.Loading) {
            loading(state.isLoading)
        } else if (state is ViewState.Toast) {
            toast(state.message)
        }
    }

}
