/*
 * Builds display text: a string tinted with one foreground color, and a relative-time label for a
 * past timestamp. formatRecentTimeString picks a localized phrase by how long ago the timestamp
 * was, and from a week on it falls back to transferLongToDate.
 */
package com.ralnenor.lib.base.utils

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.blankj.utilcode.util.SpanUtils
import com.ralnenor.lib.base.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StringFormatUtils {
    @JvmStatic
    fun formatColorCharSequence(@StringRes stringRes: Int? = null, text: CharSequence? = null, @ColorRes colorRes: Int? = null, @ColorInt color: Int? = null): CharSequence {
        // Explicit text wins over stringRes and color over colorRes; with neither, the text is
        // empty and the color is black.
        val textValue: CharSequence = text ?: stringRes?.let { ResUtils.getString(it) } ?: ""
        val colorValue: Int = color ?: colorRes?.let { ResUtils.getColor(it) } ?: Color.BLACK
        return SpanUtils().append(textValue).setForegroundColor(colorValue).create()
    }


    @JvmStatic
    fun formatRecentTimeString(dateTime: Long): String {
        val minuteGap: Long = 1000 * 60
        val hourGap: Long = minuteGap * 60
        val dayGap: Long = hourGap * 24
        val currentMillis = System.currentTimeMillis()
        val recentMillis: Long = currentMillis - dateTime
        return when {
            // A timestamp later than the current clock gives the error string.
            recentMillis < 0 -> ResUtils.getString(R.string.recent_time_error)
            recentMillis < minuteGap -> ResUtils.getString(R.string.recent_time_just_now)
            recentMillis < hourGap -> ResUtils.getString(R.string.recent_time_minute_ago, recentMillis / minuteGap)
            // Counts are truncated, e.g. 150 minutes is 9,000,000 / 3,600,000 = 2 hours ago; any
            // gap from 24 to under 48 hours is yesterday.
            recentMillis < dayGap -> ResUtils.getString(R.string.recent_time_hour_ago, recentMillis / hourGap)
            recentMillis < dayGap * 2 -> ResUtils.getString(R.string.recent_time_yesterday)
            recentMillis < dayGap * 7 -> ResUtils.getString(R.string.recent_time_day_ago, recentMillis / dayGap)
            else -> transferLongToDate("yyyy-MM-dd HH:mm", dateTime)
        }
    }


    /**
     * Creates a new SimpleDateFormat on each call, using Locale.CHINA and the default time zone.
     */
    @JvmStatic
    fun transferLongToDate(dateFormat: String, millSec: Long): String = SimpleDateFormat(dateFormat, Locale.CHINA).format(Date(millSec))
}
