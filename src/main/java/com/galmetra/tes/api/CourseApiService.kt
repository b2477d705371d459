/*
 * Declares the HTTP calls for studying a course: listing sections, fetching video play
 * authorisation, reporting study progress, and the verification-code and face-compare checks
 * during viewing. Every call is a suspend POST whose body is one of the nested request classes or
 * a bean from the course UI package. Results come back as a Response wrapping BaseResponse, so
 * callers must check both the HTTP status and the BaseResponse content. Calls typed Void return no
 * data.
 */
package com.galmetra.tes.api

import com.ralnenor.lib.base.net.BaseResponse
import com.galmetra.tes.ui.course.bean.AntiOnHookConfigBean
import com.galmetra.tes.ui.course.bean.CourseHeartbeatBean
import com.galmetra.tes.ui.course.bean.CourseSectionBean
import com.galmetra.tes.ui.course.bean.VideoPlayAuthBean
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Paths are relative, so they resolve against the base URL of the Retrofit instance that creates
 * this interface; returning Response means a non-2xx status does not throw and the body may be
 * null.
 */
interface CourseApiService {
    /**
     * 网络课程节列表
     */
    @POST("ubr/gz/course/listCourseSection")
    suspend fun gzCourseListCourseSection(@Body params: ReqBeanCourse): Response<BaseResponse<List<CourseSectionBean>>>

    /**
     * 视频授权码
     */
    @POST("biz-oim/tbcrmsV2/getVideoPlayAuth")
    suspend fun tbcrmsV2GetVideoPlayAuth(@Body params: ReqBeanVideoPlayAuth): Response<BaseResponse<VideoPlayAuthBean>>

    /**
     * 提交保存视屏录制视屏
     */
    @POST("ubr/userWatch/submitRecordVideoUrl")
    suspend fun userWatchSubmitRecordVideoUrl(@Body params: ReqBeanRecordVideo): Response<BaseResponse<Void>>

    /**
     * 上报视频学习记录
     */
    @POST("ubr/userWatch/submit/study")
    suspend fun userWatchSubmitStudy(@Body params: CourseHeartbeatBean): Response<BaseResponse<Void>>

    /**
     * 获取验证码验证
     */
    @POST("ubr/userWatch/getVerificationCode")
    suspend fun userWatchGetVerificationCode(@Body params: ReqBeanCourseRes): Response<BaseResponse<AntiOnHookConfigBean>>

    /**
     * 提交验证码验证
     */
    @POST("ubr/userWatch/submitVerificationCode")
    suspend fun userWatchSubmitVerificationCode(@Body params: ReqBeanVerificationCode): Response<BaseResponse<Void>>

    /**
     * 获取人脸识别配置
     */
    @POST("ubr/userWatch/submit/getFaceCompareConfig")
    suspend fun userWatchSubmitGetFaceCompareConfig(@Body params: ReqBeanCourseRes): Response<BaseResponse<AntiOnHookConfigBean>>

    /**
     * 提交人脸识别验证
     */
    @POST("ubr/userWatch/submit/faceCompare")
    suspend fun userWatchSubmitFaceCompare(@Body params: ReqBeanFaceCompare): Response<BaseResponse<Void>>

    /**
     * Body for the section list, keyed by class code and course id.
     */
    data class ReqBeanCourse(
        val classCode: String,
        val courseId: String
    )

    /**
     * Body for play authorisation, needing only the resource relation id.
     */
    data class ReqBeanVideoPlayAuth(
        val resourceRelId: String
    )

    /**
     * Shared body for both getVerificationCode and getFaceCompareConfig, so both are looked up by
     * class code and resource code.
     */
    data class ReqBeanCourseRes(
        val classCode: String,
        val resCode: String
    )

    /**
     * Sends the recorded video URL with the study position as a Long; its unit is not fixed here.
     */
    data class ReqBeanRecordVideo(
        val classCode: String,
        val courseId: String,
        val sectionCode: String,
        val resCode: String,
        val videoStudyTime: Long,
        val recordVideoUrl: String
    )

    /**
     * Submits the entered code together with a bizCode and the current videoStudyTime.
     */
    data class ReqBeanVerificationCode(
        val classCode: String,
        val courseId: String,
        val sectionCode: String,
        val resCode: String,
        val videoStudyTime: Long,
        val verificationCode: String,
        val bizCode: String
    )

    /**
     * Face-compare submission; isFirst and target are passed through unchanged with the bizCode.
     */
    data class ReqBeanFaceCompare(
        val classCode: String,
        val courseId: String,
        val resCode: String,
        val videoStudyTime: Long,
        val isFirst: Boolean,
        val target: String,
        val bizCode: String
    )
}
