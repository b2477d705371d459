@file:JvmName("FastClickUtilsKt")

package com.ralnenor.lib.base.utils

fun isFastClick(): Boolean {
    var isFlag = false

    val currentClickTime = System.currentTimeMillis()

    val elapsedTime = currentClickTime - FastClickUtils.lastClickTime

    // An interval of exactly 600 ms still counts as fast.
    if (elapsedTime <= FastClickUtils.MIN_DELAY_TIME) isFlag = true

    // Updated even when the click is rejected, so taps spaced 600 ms or less apart keep being
    // rejected.
    FastClickUtils.lastClickTime = currentClickTime

    return isFlag
}
