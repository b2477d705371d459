/*
 * The public helpers each choose an EasyMediaType and pass only their own options to one shared
 * launcher. The launcher opens EasyMedia on the current top activity and relays the result string
 * or exception to the caller's callbacks. If the top activity is not a FragmentActivity, nothing
 * is shown and onFail receives a generic exception instead.
 */
package com.galmetra.tes.utils

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ActivityUtils
import com.galmetra.tes.lib.media.EasyMedia
import com.galmetra.tes.lib.media.EasyMediaListener
import com.galmetra.tes.lib.media.EasyMediaType
import com.galmetra.tes.lib.media.bean.EasyMediaException

import timber.log.Timber

/**
 * 验证码
 */
fun startVerifyCode(
    verifyUrl: String?,
    validMinute: Long,
    onCompleted: (String) -> Unit,
    onFail: ((EasyMediaException) -> Unit)? = null,
) = startEasyMedia(EasyMediaType.Verify, verifyUrl, validMinute, null, onCompleted, onFail)


/**
 * 人脸识别
 */
fun startFaceCompare(
    validMinute: Long,
    onCompleted: (String) -> Unit,
    onFail: ((EasyMediaException) -> Unit)? = null,
) = startEasyMedia(EasyMediaType.Photo, null, validMinute, null, onCompleted, onFail)

/**
 * 录制视频
 */
fun startRecordVideo(
    videoTimeS: Long,
    onCompleted: (String) -> Unit,
    onFail: ((EasyMediaException) -> Unit)? = null,
) = startEasyMedia(EasyMediaType.Video, null, null, videoTimeS, onCompleted, onFail)


/**
 * 验证码|人脸识别|录制视频
 */
private fun startEasyMedia(
    type: EasyMediaType,
    verifyUrl: String? = null,
    validMinute: Long? = null,
    videoTimeS: Long? = null,
    onCompleted: (String) -> Unit,
    onFail: ((EasyMediaException) -> Unit)? = null,
) {
    val activity = ActivityUtils.getTopActivity()
    if (activity is FragmentActivity) {
        EasyMedia.with(activity)
            .setType(type)
            .apply {
                // Only options that are non-null are set, so face compare sends just the valid
                // time and video recording sends just the duration.
                verifyUrl?.also { setVerifyUrl(it) }
                // Minutes are converted to milliseconds, e.g. 5 becomes 300000.
                validMinute?.also { setValidTime(it * 60 * 1000) }
                // Seconds are converted to milliseconds, e.g. 15 becomes 15000.
                videoTimeS?.also { setVideoTime(it * 1000) }
            }.setMediaListener(object : EasyMediaListener {

                override fun onCompleted(result: String) {
                    onCompleted(result)
                }

                override fun onFail(exception: EasyMediaException) {
                    // The trace is printed even when the caller passed no onFail, which is then
                    // the only sign of the failure.
                    exception.printStackTrace()
                    onFail?.invoke(exception)
                }
            }).show()
    } else {
        Timber.e("TopActivity not is FragmentActivity")
        onFail?.invoke(EasyMediaException("未知错误"))
    }
}
