package com.ralnenor.lib.base.ext

import android.widget.Toast
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.ralnenor.lib.base.utils.ResUtils

/**
 * Shown on the main thread from any caller; a null or empty message shows nothing.
 */
fun toast(msg: String?) {
    if (msg.isNullOrEmpty()) return
    ThreadUtils.runOnUiThread { Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show() }
}

fun toast(@StringRes resId: Int) = toast(ResUtils.getString(resId))
