/*
 * Carries the play auth and play URL returned for a video.
 */
package com.galmetra.tes.ui.course.bean

data class VideoPlayAuthBean(
    val playAuth: String?,
    val playUrl: String?
)
