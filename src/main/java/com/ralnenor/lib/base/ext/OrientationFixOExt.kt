/*
 * Decides whether an activity may call setRequestedOrientation; the answer is false only on
 * Android 8.0 (API 26) with a translucent or floating theme. The theme check reads the hidden
 * Window styleable and calls ActivityInfo's hidden isTranslucentOrFloating method through
 * reflection.
 */
package com.ralnenor.lib.base.ext

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build

import timber.log.Timber

/**
 * Android8.0解决透明主体设置方向crash (Only fullscreen activities can request orientation)
 */
fun Activity.canSetRequestedOrientation(): Boolean {
    var result = true
    try {
        //设备版本为Android 8.0
        val targetSDKVersion = 26
        // This is an exact match, so API 25 or 27 skips the theme check and returns true.
        if (Build.VERSION.SDK_INT == targetSDKVersion) {
            //判断主题是否透明
            if (isTranslucentOrFloating()) {
                //当不为全屏幕时，不允许设置 屏幕方向
                Timber.tag(null).d("avoid calling setRequestedOrientation when Oreo.")
                result = false
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

private fun Activity.isTranslucentOrFloating(): Boolean {
    var isTranslucentOrFloating = false
    // Any reflection failure is printed and yields false, which makes the caller answer true.
    try {
        val styleableClass = Class.forName("com.android.internal.R\$styleable")
        val windowStyleable = styleableClass.getField("Window")
        val windowStyleableInt = windowStyleable.get(null) as IntArray
        val ta = obtainStyledAttributes(windowStyleableInt)
        val m = ActivityInfo::class.java.getMethod(
            "isTranslucentOrFloating",
            TypedArray::class.java
        )
        m.isAccessible = true
        isTranslucentOrFloating = m.invoke(null, ta) as Boolean
        ta.recycle()
        m.isAccessible = false
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return isTranslucentOrFloating
}
