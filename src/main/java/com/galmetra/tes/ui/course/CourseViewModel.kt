/*
 * Drives a course-study screen: it loads a course's sections, prepares a video for playback and
 * runs checks during study, reporting each outcome through LiveData fields the UI observes.
 * Starting a video chains three steps in one coroutine: fetch play credentials into the section
 * bean, send a start heartbeat, then either open playback or hand off to faceCompare. faceCompare,
 * verificationCode and recordVideo each start an external flow whose callbacks reach private
 * companion helpers. Those helpers submit the result through the repository and post success or
 * failure to startWatchLiveData or antiOnHookLiveData. Loading and toast state also go through
 * postWith, so those LiveData must already hold a value.
 */
package com.galmetra.tes.ui.course

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.mvvm.viewmodel.ViewState
import com.ralnenor.lib.base.utils.ResUtils
import com.galmetra.tes.R
import com.galmetra.tes.ui.course.bean.CourseHeartbeatBean
import com.galmetra.tes.ui.course.bean.CourseSectionBean
import com.galmetra.tes.utils.startFaceCompare
import com.galmetra.tes.utils.startRecordVideo
import com.galmetra.tes.utils.startVerifyCode
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * LiveData 必须已有值，否则抛出异常；有值时 post 新值
 */
private inline fun <reified T : Any> MutableLiveData<T>.postWith(block: (T) -> T) {
    // Reads the current value, not a pending post, so block sees the last value set; a LiveData
    // whose value is null makes every call throw instead of posting.
    val old = value ?: throw NullPointerException("MutableLiveData<${T::class.java}> not contain value.")
    // postValue hands the value to the main thread, so callers may run on any thread; several
    // posts before the main thread runs can deliver only the last one.
    postValue(block(old))
}

/**
 * The companion helpers reach repo through the model passed to them, since they have no instance
 * of their own.
 */
class CourseViewModel(private val repo: CourseRepository) : BaseViewModel() {

    /**
     * Starts as an empty list so postWith never throws here; a failed load also resets it to
     * empty.
     */
    val courseSectionListLiveData = MutableLiveData<List<CourseSectionBean>>(emptyList())
    /**
     * Posted only when a heartbeat fails; the default HeartbeatError with a null message is just
     * the non-null starting value.
     */
    val heartbeatErrorLiveData = MutableLiveData(HeartbeatError())
    /**
     * Result of the start-watch flow: success true opens playback, false reports a failed first
     * face check.
     */
    val startWatchLiveData = MutableLiveData(StartWatchData())
    /**
     * checkType 0 matches none of the documented check types, so observers can tell the initial
     * value from a real check result.
     */
    val antiOnHookLiveData = MutableLiveData(AntiOnHookCheckData(0))

    /**
     * On failure the list is cleared as well as a toast shown, so a list from an earlier course is
     * not kept on screen.
     */
    fun getCourseSectionList(classCode: String, courseId: String) {
        viewModelScope.launch {
            loadingLiveData.postWith { ViewState.loading(true) }
            when (val ret = repo.getCourseSectionList(classCode, courseId)) {
                is Results.Success -> {
                    courseSectionListLiveData.postWith { ret.data }
                }
                is Results.Failure -> {
                    courseSectionListLiveData.postWith { emptyList() }
                    toastLiveData.postWith { ViewState.toast(ret.error.message) }
                }
            }
            loadingLiveData.postWith { ViewState.loading(false) }
        }
    }

    fun startWatchVideo(
        classCode: String,
        courseId: String,
        courseCode: String,
        resBean: CourseSectionBean.ResBean
    ) {
        // All steps run in one coroutine so they happen in order; each failure posts a toast and
        // stops with return@launch.
        viewModelScope.launch {
            try {
                loadingLiveData.postWith { ViewState.loading(true) }
                //1、获取播放地址
                when (val ret = repo.getVideoPlayAuth(resBean.videoId)) {
                    is Results.Success -> {
                        // Writes the credentials into the caller's bean in place, so the same
                        // object later carried by StartWatchData already holds videoUrl and
                        // playAuth.
                        resBean.apply {
                            videoUrl = ret.data.playUrl
                            playAuth = ret.data.playAuth
                        }
                    }
                    is Results.Failure -> {
                        toastLiveData.postWith { ViewState.toast(ret.error.message) }
                        return@launch
                    }
                }
                //2、发送开始播放心跳
                val heartbeatBean = CourseHeartbeatBean(
                    CourseHeartbeatBean.STATUS_START, classCode, courseId, courseCode, resBean.sectionCode,
                    resBean.resCode, resBean.duration, resBean.studyRecord.position
                )
                // messageStart is null on success and the text to show on failure. Example: code
                // 1012 makes the second comparison false, so the result is null; a null response
                // makes both comparisons true and falls back to the http_system_error string.
                val messageStart = try {
                    val base = repo.sendCourseHeartbeat(heartbeatBean)
                    //1001、1012 之外的返回码都视为失败
                    if (base?.code != 1001 && base?.code != 1012) {
                        base?.msg ?: ResUtils.getString(R.string.http_system_error)
                    } else {
                        null
                    }
                } catch (ex: Exception) {
                    ex.message
                }
                if (messageStart != null) {
                    toastLiveData.postWith { ViewState.toast(messageStart) }
                    return@launch
                }
                //3、获取是否需要首次人脸比对，需要则进行人脸比对，如果不需要直接进入课程播放
                if (!resBean.studyRecord.needFirstFaceCheck) {
                    startWatchLiveData.postWith { StartWatchData(resBean, true) }
                    return@launch
                }
            } finally {
                // Runs on every exit from the try, including each return@launch, so loading is
                // switched off; it also runs before faceCompare, which turns loading on again
                // itself.
                loadingLiveData.postWith { ViewState.loading(false) }
            }
            // Reached only when the credentials and start heartbeat succeeded and a first face
            // check is needed; isFirst true routes the result to startWatchLiveData.
            faceCompare(classCode, courseId, resBean, resBean.studyRecord.position, true)
        }
    }

    /**
     * isFirst picks where the result goes: true for the check before playback, false for a check
     * during playback, posted as checkType 2.
     */
    fun faceCompare(
        classCode: String,
        courseId: String,
        resBean: CourseSectionBean.ResBean,
        playTime: Long,
        isFirst: Boolean
    ) {
        viewModelScope.launch {
            loadingLiveData.postWith { ViewState.loading(true) }
            when (val ret = repo.getFaceCompareConfig(classCode, resBean.resCode)) {
                is Results.Success -> {
                    // The success callback passes the String it receives on as target, together
                    // with bizCode from the config; the failure callback passes only its message.
                    startFaceCompare(
                        ret.data.expiresTime,
                        {
                            faceCompareGo(
                                this@CourseViewModel, classCode, courseId, resBean, playTime, isFirst, it,
                                ret.data.bizCode
                            )
                        },
                        {
                            faceCompareFailed(isFirst, this@CourseViewModel, resBean, playTime, it.message)
                        }
                    )
                }
                is Results.Failure -> {
                    faceCompareFailed(isFirst, this@CourseViewModel, resBean, playTime, ret.error.message)
                }
            }
            // Posted once startFaceCompare returns; faceCompareGo shows its own loading while the
            // result is submitted.
            loadingLiveData.postWith { ViewState.loading(false) }
        }
    }

    /**
     * Passes the config's image path and expiry to startVerifyCode and reports the outcome as
     * checkType 1.
     */
    fun verificationCode(
        classCode: String,
        courseId: String,
        resBean: CourseSectionBean.ResBean,
        playTime: Long
    ) {
        viewModelScope.launch {
            loadingLiveData.postWith { ViewState.loading(true) }
            when (val ret = repo.getVerificationCodeConfig(classCode, resBean.resCode)) {
                is Results.Success -> {
                    startVerifyCode(
                        ret.data.verificationImagePath,
                        ret.data.expiresTime,
                        {
                            verificationCodeGo(
                                this@CourseViewModel, classCode, courseId, resBean, playTime, it, ret.data.bizCode
                            )
                        },
                        {
                            // This message makes the whole method run again, fetching a fresh
                            // config; any other failure is reported.
                            if ("error_message_retry" == it.message) {
                                verificationCode(classCode, courseId, resBean, playTime)
                            } else {
                                verificationCodeFailed(this@CourseViewModel, resBean, playTime, it.message)
                            }
                        }
                    )
                }
                is Results.Failure -> {
                    verificationCodeFailed(this@CourseViewModel, resBean, playTime, ret.error.message)
                }
            }
            loadingLiveData.postWith { ViewState.loading(false) }
        }
    }

    /**
     * There is no config request here, so no coroutine or loading is used; the recording length
     * comes from the caller.
     */
    fun recordVideo(
        classCode: String,
        courseId: String,
        resBean: CourseSectionBean.ResBean,
        playTime: Long,
        recordVideoTime: Long
    ) {
        // The success callback's String is submitted as recordVideoUrl by recordVideoGo; both
        // outcomes post as checkType 3.
        startRecordVideo(
            recordVideoTime,
            { recordVideoGo(this@CourseViewModel, classCode, courseId, resBean, playTime, it) },
            { recordVideoFailed(this@CourseViewModel, resBean, playTime, it.message) }
        )
    }

    fun sendCourseHeartbeat(heartbeatBean: CourseHeartbeatBean) {
        // Logged before launching, so for a finish heartbeat the log still shows the original
        // playTime.
        Timber.tag("Heartbeat-Send").d(GsonUtils.toJson(heartbeatBean))
        // GlobalScope is not tied to the ViewModel, so a heartbeat already launched keeps running
        // after viewModelScope is cancelled.
        GlobalScope.launch {
            // Finish heartbeats overwrite playTime on the caller's bean with duration. Example:
            // duration 600 and playTime 587 send 600.
            if (heartbeatBean.status == CourseHeartbeatBean.STATUS_FINISH) {
                //结束心跳按总时长上报
                heartbeatBean.playTime = heartbeatBean.duration
            }
            // Same code check as the start heartbeat: only 1001 and 1012 count as success.
            val message = try {
                val base = repo.sendCourseHeartbeat(heartbeatBean)
                //1001、1012 之外的返回码都视为失败
                if (base?.code != 1001 && base?.code != 1012) {
                    base?.msg ?: ResUtils.getString(R.string.http_system_error)
                } else {
                    null
                }
            } catch (ex: Exception) {
                ex.message
            }
            // Success posts nothing, so heartbeatErrorLiveData changes only on failure.
            if (message != null) {
                heartbeatErrorLiveData.postWith { HeartbeatError(message) }
            }
        }
    }

    /**
     * Helpers take the model explicitly; being inside the class body, they can still read its
     * private repo.
     */
    companion object {

        /**
         * A passed first check opens playback; a later check posts checkType 2 with success true.
         */
        private fun faceCompareSuccess(
            isFirst: Boolean, model: CourseViewModel,
            resBean: CourseSectionBean.ResBean, playTime: Long
        ) {
            if (isFirst) {
                model.startWatchLiveData.postWith { StartWatchData(resBean, true) }
            } else {
                model.antiOnHookLiveData.postWith {
                    AntiOnHookCheckData(2, resBean, playTime, true, null)
                }
            }
        }

        /**
         * A failed first check shows a toast and posts success false so the UI does not play; a
         * later failure carries its message in antiOnHookLiveData instead of a toast.
         */
        private fun faceCompareFailed(
            isFirst: Boolean, model: CourseViewModel,
            resBean: CourseSectionBean.ResBean, playTime: Long, message: String?
        ) {
            if (isFirst) {
                model.toastLiveData.postWith { ViewState.toast(message) }
                model.startWatchLiveData.postWith { StartWatchData(resBean, false) }
            } else {
                model.antiOnHookLiveData.postWith {
                    AntiOnHookCheckData(2, resBean, playTime, false, message)
                }
            }
        }

        /**
         * Submits target and bizCode along with playTime and isFirst, then routes the reply
         * through faceCompareSuccess or faceCompareFailed.
         */
        private fun faceCompareGo(
            model: CourseViewModel,
            classCode: String,
            courseId: String,
            resBean: CourseSectionBean.ResBean,
            playTime: Long,
            isFirst: Boolean,
            target: String,
            bizCode: String
        ) {
            model.viewModelScope.launch {
                model.loadingLiveData.postWith { ViewState.loading(true) }
                when (val ret = model.repo.faceCompare(classCode, courseId, resBean.resCode, playTime, isFirst, target, bizCode)) {
                    is Results.Success -> {
                        faceCompareSuccess(isFirst, model, resBean, playTime)
                    }
                    is Results.Failure -> {
                        faceCompareFailed(isFirst, model, resBean, playTime, ret.error.message)
                    }
                }
                model.loadingLiveData.postWith { ViewState.loading(false) }
            }
        }

        /**
         * Posts checkType 1 with success true and no message.
         */
        private fun verificationCodeSuccess(
            model: CourseViewModel, resBean: CourseSectionBean.ResBean, playTime: Long
        ) {
            model.antiOnHookLiveData.postWith {
                AntiOnHookCheckData(1, resBean, playTime, true, null)
            }
        }

        private fun verificationCodeFailed(
            model: CourseViewModel, resBean: CourseSectionBean.ResBean,
            playTime: Long, message: String?
        ) {
            model.antiOnHookLiveData.postWith {
                AntiOnHookCheckData(1, resBean, playTime, false, message)
            }
        }

        /**
         * Unlike faceCompareGo it also sends the section code with the entered code.
         */
        private fun verificationCodeGo(
            model: CourseViewModel, classCode: String, courseId: String,
            resBean: CourseSectionBean.ResBean, playTime: Long, verificationCode: String,
            bizCode: String
        ) {
            model.viewModelScope.launch {
                model.loadingLiveData.postWith { ViewState.loading(true) }
                when (val ret = model.repo.verificationCode(
                    classCode, courseId, resBean.sectionCode, resBean.resCode,
                    playTime, verificationCode, bizCode
                )) {
                    is Results.Success -> {
                        verificationCodeSuccess(model, resBean, playTime)
                    }
                    is Results.Failure -> {
                        verificationCodeFailed(model, resBean, playTime, ret.error.message)
                    }
                }
                model.loadingLiveData.postWith { ViewState.loading(false) }
            }
        }

        /**
         * checkType 3 marks a video recording result.
         */
        private fun recordVideoSuccess(
            model: CourseViewModel, resBean: CourseSectionBean.ResBean, playTime: Long
        ) {
            model.antiOnHookLiveData.postWith {
                AntiOnHookCheckData(3, resBean, playTime, true, null)
            }
        }

        private fun recordVideoFailed(
            model: CourseViewModel, resBean: CourseSectionBean.ResBean,
            playTime: Long, message: String?
        ) {
            model.antiOnHookLiveData.postWith {
                AntiOnHookCheckData(3, resBean, playTime, false, message)
            }
        }

        /**
         * Submits the recording URL and posts the outcome as checkType 3, with the repository
         * error message on failure.
         */
        private fun recordVideoGo(
            model: CourseViewModel, classCode: String, courseId: String,
            resBean: CourseSectionBean.ResBean, playTime: Long, recordVideoUrl: String
        ) {
            model.viewModelScope.launch {
                model.loadingLiveData.postWith { ViewState.loading(true) }
                when (val ret = model.repo.recordVideo(classCode, courseId, resBean.sectionCode, resBean.resCode, playTime, recordVideoUrl)) {
                    is Results.Success -> {
                        recordVideoSuccess(model, resBean, playTime)
                    }
                    is Results.Failure -> {
                        recordVideoFailed(model, resBean, playTime, ret.error.message)
                    }
                }
                model.loadingLiveData.postWith { ViewState.loading(false) }
            }
        }
    }

    /**
     * Defaults give the non-null starting value for startWatchLiveData.
     */
    data class StartWatchData(
        val resBean: CourseSectionBean.ResBean? = null,
        val success: Boolean = false
    )

    /**
     * checkType：1 验证码，2 人脸比对，3 录制视频
     */
    data class AntiOnHookCheckData(
        val checkType: Int, val resBean: CourseSectionBean.ResBean? = null, val playTime: Long = 0,
        val success: Boolean = false, val message: String? = null
    )

    /**
     * Only message is carried; the default null message is the starting value.
     */
    data class HeartbeatError(
        val message: String? = null
    )
}
