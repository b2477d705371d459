/*
 * Stand-in for com.parfoismeng.slidebacklib (not served): a drag that starts at the left edge of
 * the screen and goes a fifth of its width to the right calls the registered back action.
 */
package com.parfoismeng.slidebacklib

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

private const val SLIDE_BACK_TAG = "slide_back_edge"

@SuppressLint("ClickableViewAccessibility")
fun Activity.registerSlideBack(callBack: () -> Unit) {
    val edge = View(this).apply { tag = SLIDE_BACK_TAG }
    var downX = 0f
    edge.setOnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downX = event.rawX
            MotionEvent.ACTION_UP -> if (event.rawX - downX > view.resources.displayMetrics.widthPixels / 5) callBack()
        }
        true
    }
    val width = (16 * resources.displayMetrics.density).toInt()
    findViewById<ViewGroup>(android.R.id.content).addView(edge, FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT))
}

fun Activity.unregisterSlideBack() {
    val content = findViewById<ViewGroup>(android.R.id.content) ?: return
    content.findViewWithTag<View>(SLIDE_BACK_TAG)?.let { content.removeView(it) }
}
