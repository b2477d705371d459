/*
 * Shows and hides a loading spinner popup for a Context or Fragment. The loading extensions send
 * true to showLoading and false to dismissLoading, and both act on one weakly held LoadingPopup,
 * so the cached popup can be collected once nothing else references it. Show and dismiss are
 * posted to the UI thread through the popup's context, and the progress animation starts and stops
 * with the popup.
 */
package com.ralnenor.lib.base.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.widget.ImageView
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.blankj.utilcode.util.SizeUtils
import com.ralnenor.lib.base.R
import java.lang.ref.WeakReference
import razerdp.basepopup.BasePopupWindow

internal object LoadingUtils {
    /**
     * Held weakly because the popup keeps its context, and a strong static reference would keep
     * that context alive.
     */
    private var loadingWeak: WeakReference<LoadingPopup>? = null

    private val loading: LoadingPopup? get() = loadingWeak?.get()

    /**
     * 显示加载动画
     */
    @Synchronized
    fun showLoading(context: Context, allowManualDismiss: Boolean = true) {
        // A new popup is built when the cached one was collected or belongs to a different
        // context. The local keeps it from being collected before it is shown.
        val popup = loading?.takeIf { it.context == context } ?: LoadingPopup(context).also { loadingWeak = WeakReference(it) }

        // Does nothing if the popup is already showing.
        if (!popup.isShowing) {
            // The dismiss flag is applied again on every show, so a reused popup follows the
            // latest call.
            popup.let {
                it.allowManualDismiss(allowManualDismiss)
                it.context?.runOnUiThread {
                    it.showPopupWindow()
                }
            }
        }
    }

    /**
     * 隐藏加载动画
     */
    fun dismissLoading() {
        // Dismisses the cached popup whichever context asks; if it was collected or never built,
        // nothing happens.
        loading?.let {
            it.context?.runOnUiThread {
                it.dismiss()
            }
        }
    }


    internal class LoadingPopup(context: Context) : BasePopupWindow(context) {
        private val ivCircularProgress: ImageView by lazy {
            contentView.findViewById(R.id.ivCircularProgress)
        }

        private val progressDrawable: CircularProgressDrawable by lazy {
            CircularProgressDrawable(context).apply {
                // 指示弧长为0.8圈
                setStartEndTrim(0f, 0.8f)

                // 设置圆环的粗细
                setStyle(CircularProgressDrawable.DEFAULT)
                // dp2px(4f) is about 8 px on a density-2 screen.
                setStrokeWidth(SizeUtils.dp2px(2f * 2).toFloat())
                // 圆头样式
                setStrokeCap(Paint.Cap.ROUND)
                // 设置半径
                setCenterRadius(SizeUtils.dp2px(12f).toFloat())

                // 设置背景颜色
                setBackgroundColor(Color.WHITE)
                // 设置指示圈的颜色
                setColorSchemeColors(
                    "#F1462D".toColorInt(),
                    "#0AE555".toColorInt(),
                    "#098EE0".toColorInt(),
                )
            }
        }

        /**
         * setContentView must run before ivCircularProgress is first read, because its lazy lookup
         * searches contentView.
         */
        init {
            setContentView(R.layout.circular_progress_layout)
            setBackground(null)
            ivCircularProgress.setImageDrawable(progressDrawable)
        }


        /**
         * One flag controls both outside-touch and back-press dismissal.
         */
        fun allowManualDismiss(outSideDismiss: Boolean) {
            setOutSideDismiss(outSideDismiss)
            setBackPressEnable(outSideDismiss)
        }

        override fun showPopupWindow() {
            super.showPopupWindow()
            progressDrawable.start()
        }

        /**
         * Stops the animation that showPopupWindow started, so it does not keep running while
         * hidden.
         */
        override fun dismiss() {
            super.dismiss()
            progressDrawable.stop()
        }

    }
}

/**
 * 显示是否正在加载
 */
fun Fragment.loading(isLoading: Boolean, allowManualDismiss: Boolean = true) =
    requireActivity().loading(isLoading, allowManualDismiss)

/**
 * 显示是否正在加载
 */
fun Context.loading(isLoading: Boolean, allowManualDismiss: Boolean = true) = when {
    isLoading -> {
        LoadingUtils.showLoading(this, allowManualDismiss)
    }

    else -> {
        LoadingUtils.dismissLoading()
    }
}
