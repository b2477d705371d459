/*
 * Extensions that start an Activity by reified type, inflate layouts and open a URL in a browser;
 * each Fragment version delegates to its host through requireActivity, which throws if the
 * fragment is detached.
 */
package com.ralnenor.lib.base.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * The block runs on the new Intent before it is returned.
 */
inline fun <reified T : Activity> Context.createIntent(
    block: Intent.() -> Unit = {}
) = Intent(this, T::class.java).apply(block)


inline fun <reified T : Activity> Fragment.startActivity(
    configIntent: Intent.() -> Unit = {}
) = requireActivity().startActivity<T>(configIntent)

inline fun <reified T : Activity> Context.startActivity(
    configIntent: Intent.() -> Unit = {}
) = startActivity(createIntent<T>(configIntent))

fun Fragment.inflateView(
    @LayoutRes resource: Int,
    root: ViewGroup? = null
) = requireActivity().inflateView(resource, root)

fun Context.inflateView(
    @LayoutRes resource: Int,
    root: ViewGroup? = null
) = View.inflate(this, resource, root)

fun Fragment.intent2Browser(url: String) = requireActivity().intent2Browser(url)

/**
 * If no app can view the URL, startActivity throws ActivityNotFoundException.
 */
fun Context.intent2Browser(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
