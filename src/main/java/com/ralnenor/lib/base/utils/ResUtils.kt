/*
 * Looks up resources through the application instance from Utils.getApp(), so callers need no
 * Context of their own. Plain values come straight from Resources, while colors and drawables go
 * through ContextCompat.
 */
package com.ralnenor.lib.base.utils

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.annotation.ArrayRes
import androidx.annotation.AttrRes
import androidx.annotation.BoolRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

object ResUtils {
    fun getString(@StringRes id: Int): String = Utils.getApp().resources.getString(id)

    /**
     * formatArgs are spread into the format call, so the first fills %1$s, the second %2$s, and so
     * on.
     */
    fun getString(@StringRes id: Int, vararg formatArgs: Any): String = Utils.getApp().resources.getString(id, *formatArgs)

    fun getStringArray(@ArrayRes id: Int): Array<String> = Utils.getApp().resources.getStringArray(id)

    fun getInteger(@IntegerRes id: Int): Int = Utils.getApp().resources.getInteger(id)

    fun getBoolean(@BoolRes id: Int): Boolean = Utils.getApp().resources.getBoolean(id)

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(Utils.getApp(), id)

    fun getColorStateList(@ColorRes id: Int): ColorStateList? = ContextCompat.getColorStateList(Utils.getApp(), id)

    fun getDimension(@DimenRes id: Int): Float = Utils.getApp().resources.getDimension(id)

    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(Utils.getApp(), id)

    /**
     * Reads one boolean attribute from the application theme and returns defValue when the
     * attribute is unset or the read throws.
     */
    fun getThemeBoolean(@AttrRes attrId: Int, defValue: Boolean = false): Boolean =
        Utils.getApp().theme?.run {
            var resultVal = defValue
            obtainStyledAttributes(intArrayOf(attrId))?.run {
                try {
                    resultVal = getBoolean(0, defValue)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Recycled in finally so the TypedArray is released even when getBoolean
                    // throws.
                    recycle()
                }
                resultVal
            }
        } ?: true
}
