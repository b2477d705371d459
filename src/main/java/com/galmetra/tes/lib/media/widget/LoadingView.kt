/*
 * Loading indicator that inflates its own layout into itself, shows an animated circular progress
 * drawable in the image view, and consumes touches on its frame so they do not reach views beneath
 * it. show and dismiss pair each visibility change with starting or stopping the drawable's
 * animation.
 */
package com.galmetra.tes.lib.media.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.blankj.utilcode.util.SizeUtils
import com.galmetra.tes.lib.media.R

class LoadingView(
    context: Context,
    attrs: AttributeSet,
) : FrameLayout(context, attrs) {
    /**
     * Built on first access, which happens in init; the arc is trimmed from 0 to 0.8 of the
     * circle, drawn 4dp wide on a 12dp radius, and cycles through the three colours.
     */
    private val progressDrawable by lazy {
        CircularProgressDrawable(context).apply {
            setStartEndTrim(0f, 0.8f)
            setStyle(CircularProgressDrawable.DEFAULT)
            strokeWidth = SizeUtils.dp2px(4f).toFloat()
            strokeCap = Paint.Cap.ROUND
            centerRadius = SizeUtils.dp2px(12f).toFloat()
            setBackgroundColor(Color.WHITE)
            setColorSchemeColors(
                Color.parseColor("#F1462D"),
                Color.parseColor("#0AE555"),
                Color.parseColor("#098EE0")
            )
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.lib_media_loading_layout, this)

        findViewById<ImageView>(R.id.ivMediaLoadingProgress).setImageDrawable(
            progressDrawable
        )
        // Returning true marks every touch on the frame as handled.
        findViewById<FrameLayout>(R.id.flMediaLoading).setOnTouchListener(
            View.OnTouchListener { _, _ ->
                true
            }
        )
    }

    fun show() {
        visibility = View.VISIBLE
        progressDrawable.start()
    }

    fun dismiss() {
        progressDrawable.stop()
        visibility = View.GONE
    }
}
