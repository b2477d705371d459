/*
 * Flags a click that comes no more than 600 ms after the previous one, using one shared timestamp.
 */
package com.ralnenor.lib.base.utils

// 快速点击
object FastClickUtils {
    const val MIN_DELAY_TIME: Int = 600 // 默认两次点击之间至少间隔600毫秒
    var lastClickTime: Long = 0
}

fun isFastClick(): Boolean {
    var isFlag = false

    val currentClickTime = System.currentTimeMillis()

    val elapsedTime = currentClickTime - FastClickUtils.lastClickTime

    if (elapsedTime <= FastClickUtils.MIN_DELAY_TIME) isFlag = true

    // Updated on every call, so a run of rapid clicks keeps being flagged.
    FastClickUtils.lastClickTime = currentClickTime

    return isFlag
}
