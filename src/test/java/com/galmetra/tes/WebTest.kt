/*
 * Follows the privacy link from the login screen into the in-app web page and checks, through
 * Robolectric's WebView shadow, the URL loaded, the title bar taking over the page's own title,
 * the close button, and the file chooser behind HTML file inputs. privacyPage is the shared way
 * in: it launches the app and waits for the login inputs before clicking the link.
 */
package com.galmetra.tes

import android.Manifest
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.galmetra.tes.ui.web.TesWebActivity
import com.galmetra.tes.widget.TesWebView
import com.hjq.bar.TitleBar
import com.ralnenor.lib.base.constant.CommonConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebTest {

    @get:Rule
    val onStandIns = OnStandIns()

    private fun privacyPage(): TesWebActivity {
        val login = launchApp()
        waitUntil { login.view<View>(R.id.clLoginInputLayout).isShown }
        login.click(R.id.tvLoginPrivacyPolicy)
        return startedActivity()
    }

    @Test
    fun privacyLinkOpensThePageThatNamesItself() {
        val web = privacyPage()
        val page = web.view<TesWebView>(R.id.wvWebPageContent)
        // The URL joins the current environment's base with the page path and fixed appname and
        // local_ query values.
        assertEquals(
            "${CommonConstant.CURRENT_ENV.URL_BASE}/web-static/assets/learnMall/xmall/cloudProtocol.html?appname=轩辕作业&local_=zh_CN",
            shadowOf(page).lastLoadedUrl
        )
        val title = web.view<TitleBar>(R.id.tbWebPageTitleBar)
        assertEquals("《隐私政策》", title.title.toString())
        // The bar first shows 《隐私政策》 (privacy policy); a title the page reports replaces it.
        shadowOf(page).webChromeClient.onReceivedTitle(page, "隐私政策说明")
        assertEquals("隐私政策说明", title.title.toString())
        web.click(R.id.ivWebPageClose)
        assertTrue(web.isFinishing)
    }

    @Test
    fun fileInputGetsThePickedFileOrNothingOnCancel() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val page = privacyPage().view<TesWebView>(R.id.wvWebPageContent)
        val chosen = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = null
        }
        // Returning true tells the WebView that the app has taken the callback and will invoke it
        // itself.
        assertTrue(shadowOf(page).webChromeClient.onShowFileChooser(page, ValueCallback { chosen.add(it) }, params))
        val picked = imageFile("answer.png")
        pickPictures(picked)
        assertEquals(Uri.fromFile(File(picked)), chosen.single()!!.single())

        pass(1_000)
        shadowOf(page).webChromeClient.onShowFileChooser(page, ValueCallback { chosen.add(it) }, params)
        // Picking nothing is a cancel, which answers the callback with null, the WebView's sign
        // for no file; the second entry of chosen records it.
        pickPictures()
        assertNull(chosen[1])
    }
}
