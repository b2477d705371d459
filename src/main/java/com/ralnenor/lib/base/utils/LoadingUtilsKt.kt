@file:JvmName("LoadingUtilsKt")

package com.ralnenor.lib.base.utils

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * 显示是否正在加载
 */
fun Fragment.loading(isLoading: Boolean, allowManualDismiss: Boolean = true) =
    requireActivity().loading(isLoading, allowManualDismiss)

/**
 * 显示是否正在加载
 */
fun Context.loading(isLoading: Boolean, allowManualDismiss: Boolean = true) = when {
    // Showing is tied to this context and replaces a popup belonging to another context.
    isLoading -> {
        LoadingUtils.showLoading(this, allowManualDismiss)
    }

    else -> {
        // Dismissal hides whichever popup is current, whatever context calls it.
        LoadingUtils.dismissLoading()
    }
}
