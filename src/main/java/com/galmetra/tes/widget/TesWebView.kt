/*
 * A WebView with JavaScript and DOM storage on that passes page titles and file-input requests to
 * callbacks set by its owner. The plain WebViewClient keeps link navigation inside this view
 * instead of handing it to another app. The Chrome client reads the listener fields at each event,
 * so listeners set after construction still take effect.
 */
package com.galmetra.tes.widget

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 通用 WebView：页面在本控件内打开，页面标题与文件选择交给监听者
 */
@SuppressLint("SetJavaScriptEnabled")
class TesWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : WebView(context, attrs) {

    private var onReceivedTitleListener: ((WebView, String) -> Unit)? = null

    private var onShowFileChooserListener: ((WebView, ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Boolean)? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                onReceivedTitleListener?.invoke(view, title)
            }

            override fun onShowFileChooser(
                view: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams,
            ): Boolean = onShowFileChooserListener?.invoke(view, filePathCallback, fileChooserParams) ?: false
        }
    }

    fun setOnReceivedTitleListener(listener: (WebView, String) -> Unit) {
        onReceivedTitleListener = listener
    }

    fun setOnShowFileChooserListener(listener: (WebView, ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Boolean) {
        onShowFileChooserListener = listener
    }
}
