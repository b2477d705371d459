package kotlinx.android.synthetic.main.tes_web_activity

import android.app.Activity
import android.widget.ImageView
import com.galmetra.tes.R
import com.galmetra.tes.widget.TesWebView
import com.hjq.bar.TitleBar

/**
 * The views of tes_web_activity, as the Kotlin Android Extensions plugin gave them: each a
 * findViewById of its id.
 */
val Activity.tbWebPageTitleBar: TitleBar get() = findViewById(R.id.tbWebPageTitleBar)

val Activity.ivWebPageClose: ImageView get() = findViewById(R.id.ivWebPageClose)

val Activity.wvWebPageContent: TesWebView get() = findViewById(R.id.wvWebPageContent)
