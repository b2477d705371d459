/*
 * Wraps the course API service for the course screens: each method awaits one service call,
 * building the request bean from its arguments except for the heartbeat, which takes a ready bean.
 * Every method is suspend, so callers must run it inside a coroutine. All calls except the
 * heartbeat go through processApiResponse. The only state is the injected service, so the code
 * itself imposes no call order.
 */
package com.galmetra.tes.ui.course

import com.ralnenor.lib.base.ext.processApiResponse
import com.ralnenor.lib.base.net.BaseResponse
import com.galmetra.tes.api.CourseApiService
import com.galmetra.tes.ui.course.bean.CourseHeartbeatBean

class CourseRepository(private val courseApiService: CourseApiService) {

    suspend fun getCourseSectionList(classCode: String, courseId: String) =
        processApiResponse {
            courseApiService.gzCourseListCourseSection(
                CourseApiService.ReqBeanCourse(
                    classCode,
                    courseId
                )
            )
        }

    suspend fun getVideoPlayAuth(videoId: String) = processApiResponse {
        courseApiService.tbcrmsV2GetVideoPlayAuth(
            CourseApiService.ReqBeanVideoPlayAuth(videoId)
        )
    }

    /**
     * Unlike the other methods, this skips processApiResponse and hands back the response body as
     * is, so callers must handle a null result themselves.
     */
    suspend fun sendCourseHeartbeat(heartbeatBean: CourseHeartbeatBean): BaseResponse<Void>? {
        val response = courseApiService.userWatchSubmitStudy(heartbeatBean)
        return response.body()
    }

    /**
     * The face-compare config and verification-code config requests share ReqBeanCourseRes, built
     * from the class code and resource code.
     */
    suspend fun getFaceCompareConfig(classCode: String, resCode: String) =
        processApiResponse {
            courseApiService.userWatchSubmitGetFaceCompareConfig(
                CourseApiService.ReqBeanCourseRes(
                    classCode,
                    resCode
                )
            )
        }

    suspend fun faceCompare(
        classCode: String,
        courseId: String,
        resCode: String,
        videoStudyTime: Long,
        isFirst: Boolean,
        target: String,
        bizCode: String
    ) = processApiResponse {
        // Arguments go into ReqBeanFaceCompare by position, so reordering the parameters or the
        // bean's constructor would silently swap same-typed strings such as target and bizCode.
        courseApiService.userWatchSubmitFaceCompare(
            CourseApiService.ReqBeanFaceCompare(
                classCode,
                courseId,
                resCode,
                videoStudyTime,
                isFirst,
                target,
                bizCode
            )
        )
    }

    suspend fun getVerificationCodeConfig(classCode: String, resCode: String) =
        processApiResponse {
            courseApiService.userWatchGetVerificationCode(
                CourseApiService.ReqBeanCourseRes(
                    classCode,
                    resCode
                )
            )
        }

    suspend fun verificationCode(
        classCode: String,
        courseId: String,
        sectionCode: String,
        resCode: String,
        videoStudyTime: Long,
        verificationCode: String,
        bizCode: String
    ) = processApiResponse {
        // Positional as well: the five strings must stay in the bean's constructor order.
        courseApiService.userWatchSubmitVerificationCode(
            CourseApiService.ReqBeanVerificationCode(
                classCode, courseId, sectionCode, resCode, videoStudyTime, verificationCode, bizCode
            )
        )
    }

    suspend fun recordVideo(
        classCode: String,
        courseId: String,
        sectionCode: String,
        resCode: String,
        videoStudyTime: Long,
        recordVideoUrl: String
    ) = processApiResponse {
        // The video URL is sent with the current study time, as the face and verification
        // submissions do.
        courseApiService.userWatchSubmitRecordVideoUrl(
            CourseApiService.ReqBeanRecordVideo(
                classCode,
                courseId,
                sectionCode,
                resCode,
                videoStudyTime,
                recordVideoUrl
            )
        )
    }
}
