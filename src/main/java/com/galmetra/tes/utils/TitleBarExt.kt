/*
 * Replaces the TitleBar listener with one that forwards left, title and right clicks to optional
 * lambdas, so callers pass only the handlers they need and the other clicks do nothing.
 */
package com.galmetra.tes.utils

import android.view.View

import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/**
 * 轩辕作业标题栏 TitleBar 点击事件替换
 */
fun TitleBar.setOnTitleBarListener(
    leftClick: ((View) -> Unit)? = null,
    titleClick: ((View) -> Unit)? = null,
    rightClick: ((View) -> Unit)? = null,
) = setOnTitleBarListener(object : OnTitleBarListener {
    override fun onLeftClick(v: View) {
        leftClick?.invoke(v)
    }

    override fun onTitleClick(v: View) {
        titleClick?.invoke(v)
    }

    override fun onRightClick(v: View) {
        rightClick?.invoke(v)
    }

})
