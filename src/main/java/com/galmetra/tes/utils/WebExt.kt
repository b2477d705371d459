/*
 * Opens TesWebActivity with the title and URL passed as intent extras; the Fragment version goes
 * through requireActivity.
 */
package com.galmetra.tes.utils

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.galmetra.tes.ui.web.TesWebActivity

fun Fragment.openWeb(title: String = "", url: String) = requireActivity().openWeb(title, url)

fun Context.openWeb(title: String = "", url: String) = startActivity(
    Intent(this, TesWebActivity::class.java).apply {
        putExtra(TesWebActivity.TES_WEB_TITLE, title)
        putExtra(TesWebActivity.TES_WEB_URL, url.formatUrl())
    }
)

/**
 * Returns the receiver unchanged, so the URL reaches the activity exactly as given.
 */
fun String.formatUrl(): String = this
