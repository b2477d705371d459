/*
 * Records video from the front camera into a timestamped MP4 in the cache directory. initCamera
 * opens the camera and starts its preview. startRecordingVideo unlocks the camera and hands it to
 * a new MediaRecorder. stopRecordingVideo stops the recorder, reports the file's path and, through
 * releaseRecorder, locks the camera again for this process. status moves from NOT_START to
 * RECORDING to STOPPED, and reRecorder deletes the last file and returns to NOT_START. Failures go
 * to the listener and are not thrown to the caller.
 */
package com.galmetra.tes.lib.media.camera

import android.app.Activity
import android.hardware.Camera
import android.media.MediaRecorder
import com.galmetra.tes.lib.media.widget.AutoFitTextureView
import java.io.File

/**
 * 录像：前置摄像头预览，录到外部缓存的文件，停止后给出路径
 */
@Suppress("DEPRECATION")
class CameraVideoController {

    enum class VideoRecordStatus { NOT_START, RECORDING, PAUSING, STOPPED }

    interface CameraVideoListener {
        fun onRecordSaved(path: String)

        fun onFail(exception: Exception)
    }

    private var camera: Camera? = null
    private var recorder: MediaRecorder? = null
    private var videoFile: File? = null
    private var saveDir: File? = null
    private var status = VideoRecordStatus.NOT_START
    private var listener: CameraVideoListener? = null

    fun getRecordStatus() = status

    fun setCameraVideoListener(listener: CameraVideoListener) {
        this.listener = listener
    }

    fun initCamera(activity: Activity, textureView: AutoFitTextureView) {
        saveDir = activity.externalCacheDir ?: activity.cacheDir
        try {
            camera = openFrontCamera().apply { previewOn(textureView) }
        } catch (e: Exception) {
            listener?.onFail(e)
        }
    }

    fun startRecordingVideo() {
        // Without an open camera, the failure goes to the listener and status stays as it was.
        val camera = camera ?: return run { listener?.onFail(IllegalStateException("camera not opened")) }
        try {
            val file = File(saveDir, "video_${System.currentTimeMillis()}.mp4")
            // MediaRecorder.setCamera needs an unlocked camera. releaseRecorder locks it again,
            // whether the recording ends or fails.
            camera.unlock()
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // output file, then prepare and start. A setter called out of order throws, and the
            // catch below handles it.
            recorder = MediaRecorder().apply {
                setCamera(camera)
                setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
                setVideoSource(MediaRecorder.VideoSource.CAMERA)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                // The hint is stored in the MP4 for players to rotate by. The recorded frames
                // themselves are not turned.
                setOrientationHint(270)
                setOutputFile(file.path)
                prepare()
                start()
            }
            // These are set only after start succeeds, so a failed start leaves the earlier file
            // and status untouched.
            videoFile = file
            status = VideoRecordStatus.RECORDING
        } catch (e: Exception) {
            // This frees a half-built recorder and locks the camera again before the failure is
            // reported.
            releaseRecorder()
            listener?.onFail(e)
        }
    }

    fun stopRecordingVideo() {
        try {
            // MediaRecorder.stop throws when no valid data was recorded. The catch then still
            // releases and marks STOPPED, but reports a failure instead of a path.
            recorder?.stop()
            releaseRecorder()
            status = VideoRecordStatus.STOPPED
            videoFile?.let { listener?.onRecordSaved(it.path) }
        } catch (e: Exception) {
            releaseRecorder()
            status = VideoRecordStatus.STOPPED
            listener?.onFail(e)
        }
    }

    /**
     * 重录：丢掉上一段，回到未开始
     */
    fun reRecorder() {
        // The last file is deleted from disk, so a path reported earlier no longer points to a
        // file.
        videoFile?.delete()
        videoFile = null
        status = VideoRecordStatus.NOT_START
        camera?.startPreview()
    }

    fun releaseCamera() {
        releaseRecorder()
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    private fun releaseRecorder() {
        // This runs on every stop, failure and release, so the camera is locked again even when no
        // recorder was built.
        recorder?.release()
        recorder = null
        camera?.lock()
    }
}
