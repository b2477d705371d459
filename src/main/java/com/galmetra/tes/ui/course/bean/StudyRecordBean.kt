/*
 * Holds study progress; the three check positions decide which check points start as already
 * passed.
 */
package com.galmetra.tes.ui.course.bean

data class StudyRecordBean(
    val reStudy: Int,
    var finishStatus: Int,
    var position: Long,
    var needFirstFaceCheck: Boolean,//是否需要首次人脸验证
    var verifyCodePosition: Long,//验证码校验位置
    var faceComparePosition: Long,//人脸验证位置
    var recordVideoPosition: Long,//录屏位置
)
