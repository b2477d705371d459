/*
 * Records a video with the camera controller, shows elapsed time against mediaConfig.videoTime,
 * uploads the saved file, and reports the URL or a failure to mediaConfig.listener. The camera is
 * opened and the listener attached in onResume. In onPause any active recording is stopped before
 * the camera is released. A tap starts recording. A chronometer tick stops it once the limit is
 * reached, and the controller's onRecordSaved then decides whether confirm is offered and whether
 * videoPath is set. Confirm uploads videoPath and dismisses on success, while retake resets the
 * record button and hands back to the controller.
 */
package com.galmetra.tes.lib.media.ui

import android.os.SystemClock
import android.view.View
import com.blankj.utilcode.util.CleanUtils
import com.gyf.immersionbar.ImmersionBar
import com.ralnenor.lib.base.ext.ossUploadFile
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.utils.StringFormatUtils
import com.galmetra.tes.lib.media.R
import com.galmetra.tes.lib.media.bean.EasyMediaException
import com.galmetra.tes.lib.media.bean.MediaConfig
import com.galmetra.tes.lib.media.camera.CameraVideoController
import com.galmetra.tes.lib.media.ui.base.BaseMediaFragment
import kotlinx.android.synthetic.main.lib_media_video_fragment.*
import timber.log.Timber

class MediaVideoFragment(val mediaConfig: MediaConfig = MediaConfig()) : BaseMediaFragment() {

    /**
     * Created on first use and shared by the click handlers, the lifecycle callbacks and
     * forceStopRecord.
     */
    private val videoController: CameraVideoController by lazy {
        CameraVideoController()
    }

    /**
     * Assigned only in onRecordSaved for a recording that reached the full time, so a short take
     * never replaces it.
     */
    private var videoPath: String? = null

    override fun layoutId(): Int {
        return R.layout.lib_media_video_fragment
    }

    override fun initView() {
        ImmersionBar.with(this)
            .titleBar(R.id.ivMediaVideoClose)
            .init()
        ivMediaVideoRecord.setOnClickListener {
            // Recording starts only from NOT_START, so taps during a take are ignored.
            if (videoController.getRecordStatus() == CameraVideoController.VideoRecordStatus.NOT_START) {
                videoController.startRecordingVideo()
                timeMediaVideo.start()
                ivMediaVideoRecord.setImageResource(R.drawable.record_disable)
            }
        }
        btnMediaVideoEntry.setOnClickListener {
            timeMediaVideo.currentTime = 0L
            ivMediaVideoRecord.setImageResource(R.drawable.record_start)
            ivMediaVideoRecord.visibility = View.VISIBLE
            clMediaVideoUpload.visibility = View.GONE
            videoController.reRecorder()
        }
        btnMediaVideoConfirm.setOnClickListener {
            pgMediaVideo.visibility = View.VISIBLE
            pgMediaVideo.setProgress(0)
            // Both buttons stay disabled for the whole upload and are re-enabled only on the
            // failure path, which blocks a second upload or a retake mid-upload.
            btnMediaVideoConfirm.isClickable = false
            btnMediaVideoEntry.isClickable = false
            videoPath?.let { path ->
                ossUploadFile(path, pathTag = "recordVideo", uploadListener = { isSuccess, url ->
                    Timber.d("video upload: $isSuccess  url:$url")
                    // A fragment closed during the upload has no activity left to tell.
                    activity?.runOnUiThread {
                        // Success needs a non-empty URL as well as the flag, so a successful
                        // result without a URL is treated as a failure.
                        if (isSuccess && !url.isNullOrEmpty()) {
                            mediaConfig.listener?.onCompleted(url)
                            dismissAllowingStateLoss()
                            CleanUtils.cleanExternalCache()
                        } else {
                            toast("上传失败")
                            pgMediaVideo.visibility = View.GONE
                            btnMediaVideoConfirm.isClickable = true
                            btnMediaVideoEntry.isClickable = true
                        }
                    }
                }, progressListener = { current, total ->
                    pgMediaVideo.setProgress((current * 100 / total).toInt())
                })
            }
        }

        timeMediaVideo.let {
            // The display reads elapsed time, then a slash, then the limit formatted from
            // videoTime in milliseconds.
            it.format = "%s/${
                StringFormatUtils.transferLongToDate("mm:ss", mediaConfig.videoTime)}"
            it.currentTime = 0L
            it.setOnChronometerTickListener {
                val currentTime = SystemClock.elapsedRealtime()
                // The base is set when start() runs, so with videoTime 15000 the first tick at
                // least 15 s later stops the take, possibly a little past the limit.
                if (currentTime - timeMediaVideo.base >= mediaConfig.videoTime) {
                    forceStopRecord()
                }
            }
        }

        ivMediaVideoClose.setOnClickListener {
            mediaConfig.listener?.onFail(EasyMediaException("取消录制"))
            dismissAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // The camera is reopened on every resume because onPause releases it.
        activity?.let { videoController.initCamera(it, videoTextureView) }
        videoController.setCameraVideoListener(videoListener)
    }


    override fun onPause() {
        // The recording is stopped while the camera is still open, before releasing it.
        forceStopRecord()
        videoController.releaseCamera()
        super.onPause()
    }

    private fun forceStopRecord() {
        // Only RECORDING or PAUSING triggers a stop, so calls from onPause or later ticks in other
        // states do nothing.
        if (videoController.getRecordStatus() == CameraVideoController.VideoRecordStatus.RECORDING
            || videoController.getRecordStatus() == CameraVideoController.VideoRecordStatus.PAUSING
        ) {
            videoController.stopRecordingVideo()
            timeMediaVideo.stop()
        }
    }

    private val videoListener by lazy {
        object : CameraVideoController.CameraVideoListener {
            override fun onRecordSaved(path: String) {
                Timber.d("onRecordSaved: $path")
                clMediaVideoUpload.visibility = View.VISIBLE
                ivMediaVideoRecord.visibility = View.INVISIBLE
                // The elapsed time is measured from the chronometer base at save time, e.g. a
                // pause at 8 s with a 15000 limit hides confirm.
                val currentTime = SystemClock.elapsedRealtime()
                // Only a recording that reached the full video time can be uploaded
                if (currentTime - timeMediaVideo.base < mediaConfig.videoTime) {
                    btnMediaVideoConfirm.visibility = View.GONE
                } else {
                    btnMediaVideoConfirm.visibility = View.VISIBLE
                    videoPath = path
                }
            }

            override fun onFail(exception: Exception) {
                // The failure is reported, but the fragment stays open.
                mediaConfig.listener?.onFail(EasyMediaException("录制失败", exception))
            }
        }
    }
}
