package com.galmetra.tes.ui.course.bean

/**
 * description ：课程进度上报
 */
data class CourseHeartbeatBean(
    //状态，上报为【report】,完成为【finish】,未完成为【unfinish】,暂停为【suspend】,开始为【start】
    val status: String,
    //班级code
    val classCode: String,
    //课程id
    val courseId: String,
    //课程code
    val courseCode: String,
    //章code
    val sectionCode: String,
    //资源code
    val resCode: String,
    //播放时长
    val duration: Long,
    //播放进度
    var playTime: Long
) {
    /**
     * Values sent in status; each report also names its class, course, section and resource by
     * code.
     */
    companion object {
        //上报
        const val STATUS_REPORT = "report"

        //完成
        const val STATUS_FINISH = "finish"

        //未完成
        const val STATUS_UNFINISH = "unfinish"

        //暂停
        const val STATUS_SUSPEND = "suspend"

        //播放
        const val STATUS_START = "start"
    }
}
