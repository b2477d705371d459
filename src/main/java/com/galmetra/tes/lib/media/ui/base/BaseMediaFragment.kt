package com.galmetra.tes.lib.media.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.galmetra.tes.lib.media.R

abstract class BaseMediaFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, so it must stay in onCreate.
        if (isFullScreen()) setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen)
        // Back press and outside taps never dismiss it; closing is left to the code.
        isCancelable = false
        // The system restores a shown dialog without its config and listener, so it closes; the
        // screen asks again when the check comes up.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(layoutId(), container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    protected open fun isFullScreen() = true

    @LayoutRes
    protected abstract fun layoutId(): Int

    protected open fun initView() {}
}
