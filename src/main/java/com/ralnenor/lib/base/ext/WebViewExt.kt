/*
 * Tears down a WebView: it clears the cache, detaches the view from its parent, then destroys it;
 * a null receiver does nothing.
 */
package com.ralnenor.lib.base.ext

import android.view.ViewGroup
import android.webkit.WebView

/**
 * WebView
 */
fun WebView?.destroyWebView() {
    if (this == null) {
        return
    }

    clearCache(true)

    (parent as? ViewGroup)?.removeView(this)
    removeAllViews()
    destroy()
}
