/*
 * Shows a web page whose title and URL arrive as intent extras, and routes the page's file-chooser
 * requests to an in-app picture picker. binds wires up the title bar, close button and web view
 * listeners, and startLoad then loads the URL. A title reported by the page replaces the one
 * passed in. The resume, pause and destroy lifecycle callbacks are forwarded to the web view.
 */
package com.galmetra.tes.ui.web

import android.net.Uri
import android.webkit.WebChromeClient
import com.blankj.utilcode.util.FileUtils
import com.hjq.bar.TitleBar
import com.ralnenor.lib.base.ext.destroyWebView
import com.ralnenor.lib.base.ext.requestCameraPermission
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.galmetra.tes.R
import com.galmetra.tes.utils.openGalleryChooseMode
import com.galmetra.tes.utils.pictureSelector
import com.galmetra.tes.widget.TesWebView
import kotlinx.android.synthetic.main.tes_web_activity.*
import timber.log.Timber

/**
 * @desc   : 通用 WebView 页面
 */
class TesWebActivity : BaseActivity() {

    /**
     * Read lazily on first use, and null when the extra is absent; it is shown only until the page
     * reports its own title.
     */
    private val webTitle: String? by lazy { intent.getStringExtra(TES_WEB_TITLE) }

    private val webUrl: String? by lazy { intent.getStringExtra(TES_WEB_URL) }

    companion object {
        const val TES_WEB_TITLE = "tes_web_title"
        const val TES_WEB_URL = "tes_web_url"
    }

    override val layoutResId: Int = R.layout.tes_web_activity

    /**
     * For file requests, camera permission is asked first. On grant, the accept types choose the
     * gallery mode, MODE_OPEN_MULTIPLE allows several picks, and the picked paths become file
     * Uris. On cancel or denial the callback receives null.
     */
    override fun binds() {
        // 设置传入的标题
        tbWebPageTitleBar.title = webTitle
        // 点击返回
        ivWebPageClose.setOnClickListener { onBackPressed() }
        // 根据页面标题设置标题
        wvWebPageContent.setOnReceivedTitleListener { _, title -> tbWebPageTitleBar.title = title }
        // 当要求选择或捕获文件时
        wvWebPageContent.setOnShowFileChooserListener { _, filePathCallback, params ->
            // 先申请相机权限，再打开图片选择
            requestCameraPermission(
                onGranted = {
                    this.pictureSelector(
                        mode = params.acceptTypes.openGalleryChooseMode(),
                        isMultiple = params.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE,
                        onResult = { filePathCallback.onReceiveValue(it.map { path -> Uri.fromFile(FileUtils.getFileByPath(path)) }.toTypedArray()) },
                        onCancel = { filePathCallback.onReceiveValue(null) }
                    )
                }, onDenied = {
                    filePathCallback.onReceiveValue(null)
                    toast(R.string.permission_request_denied_message)
                }
            )

            // 接管 Web 控件的文件选择实现
            return@setOnShowFileChooserListener true
        }
    }

    override fun startLoad() {
        Timber.i("webTitle = $webTitle\nwebUrl = $webUrl")
        wvWebPageContent.loadUrl(webUrl)
    }

    override fun onResume() {
        super.onResume()
        wvWebPageContent.onResume()
    }

    override fun onPause() {
        super.onPause()
        wvWebPageContent.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        wvWebPageContent.destroyWebView()
    }
}
