package com.ralnenor.lib.base.utils

// 快速点击
object FastClickUtils {
    const val MIN_DELAY_TIME: Int = 600 // 默认两次点击之间至少间隔600毫秒
    /**
     * Shared by every caller; holds the time of the previous isFastClick call in milliseconds.
     */
    var lastClickTime: Long = 0
}
