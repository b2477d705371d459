package com.galmetra.tes.ui.course.videoplayer

import android.content.Context
import android.util.AttributeSet
import xyz.doikki.videocontroller.component.GestureView

/**
 * 课程播放手势提示：滑动调节进度、亮度、音量时的提示，由播放器的 GestureView 实现
 */
class CourseGestureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : GestureView(context, attrs, defStyleAttr)
