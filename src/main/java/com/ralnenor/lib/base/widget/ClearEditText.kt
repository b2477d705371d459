/*
 * An EditText that shows a clear icon in its end drawable slot while it holds text, and empties
 * itself when that icon's area is tapped. onTextChanged toggles the icon. The clearVisible flag
 * makes sure the drawables are reset only when the icon's visibility actually changes, not on
 * every keystroke. onTouchEvent does the clearing.
 */
package com.ralnenor.lib.base.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.ralnenor.lib.base.R

/**
 * 清除按钮EditText
 */
class ClearEditText : AppCompatEditText {

    private var clearDrawable: Drawable? = ContextCompat.getDrawable(context, R.mipmap.ic_clean_text)
    private var onTextChangedListener: ((CharSequence, start: Int, count: Int, after: Int) -> Unit)? = null
    private var clearVisible: Boolean = false

    // 清除图标可点击区域的左边界，每次使用时计算
    private val drawableTouchRangeXLeft: Int get() = width - paddingRight - (clearDrawable?.intrinsicWidth ?: 0)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With a width of 600, paddingRight of 20 and a 48-pixel icon, the left edge is 532, so an
        // up event with x between 532 and 600 clears the text. The event is still passed to super
        // afterwards.
        if (event.action == MotionEvent.ACTION_UP && event.x > drawableTouchRangeXLeft && event.x < width) {
            setText("")
        }
        return super.onTouchEvent(event)
    }

    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        onTextChangedListener?.invoke(s, start, count, after)

        if (s.isNotEmpty() && clearDrawable != null) {
            if (!clearVisible) {
                clearVisible = true
                // Indices 0, 1 and 3 of compoundDrawablesRelative are the start, top and bottom
                // drawables, and they are kept as they are. Only the end slot changes.
                compoundDrawablesRelative.also {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        it[0], it[1], clearDrawable, it[3]
                    )
                }
            }
        } else if (clearVisible) {
            clearVisible = false
            compoundDrawablesRelative.also {
                setCompoundDrawablesRelativeWithIntrinsicBounds(it[0], it[1], null, it[3])
            }
        }
    }

    fun setClearDrawable(drawable: Drawable?) {
        // Compares by reference. A new drawable is shown at once only if the icon is currently
        // visible; otherwise it appears on the next text change.
        if (clearDrawable != drawable) {
            clearDrawable = drawable
            compoundDrawablesRelative.also {
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    it[0], it[1], if (clearVisible) clearDrawable else null, it[3]
                )
            }
        }
    }

    fun setOnTextChangedListener(listener: ((CharSequence, start: Int, count: Int, after: Int) -> Unit)? = null) {
        onTextChangedListener = listener
    }
}
