/*
 * Takes a photo with the front camera while its preview shows on an AutoFitTextureView. initCamera
 * must come first: it chooses the save directory, opens the camera and starts the preview.
 * takePhoto hands the view's current frame to the listener at once, then writes the JPEG bytes
 * that arrive later to a timestamped file and reports its path. Set the listener before
 * initCamera, because an open failure reaches only the listener present at that moment.
 */
package com.galmetra.tes.lib.media.camera

import android.app.Activity
import android.graphics.Bitmap
import android.hardware.Camera
import com.galmetra.tes.lib.media.widget.AutoFitTextureView
import java.io.File

/**
 * 拍照：前置摄像头预览，拍下时先给出预览画面，再把照片存到外部缓存并给出路径
 */
@Suppress("DEPRECATION")
class CameraPhotoController {

    interface CameraPhotoListener {
        fun onPreview(bitmap: Bitmap)

        fun onSave(path: String)

        fun onFail(exception: Exception)
    }

    private var camera: Camera? = null
    private var textureView: AutoFitTextureView? = null
    private var saveDir: File? = null
    private var listener: CameraPhotoListener? = null

    fun setCameraPhotoListener(listener: CameraPhotoListener) {
        this.listener = listener
    }

    fun initCamera(activity: Activity, textureView: AutoFitTextureView) {
        this.textureView = textureView
        saveDir = activity.externalCacheDir ?: activity.cacheDir
        try {
            camera = openFrontCamera().apply { previewOn(textureView) }
        } catch (e: Exception) {
            listener?.onFail(e)
        }
    }

    fun takePhoto() {
        // Without an open camera, the failure goes to the listener and no picture is taken.
        val camera = camera ?: return run { listener?.onFail(IllegalStateException("camera not opened")) }
        // The frame comes from the view, not the camera, so it is ready before the JPEG callback
        // runs.
        textureView?.bitmap?.let { listener?.onPreview(it) }
        camera.takePicture(null, null) { data, _ ->
            try {
                val file = File(saveDir, "photo_${System.currentTimeMillis()}.jpg")
                // A null JPEG buffer is written as an empty file, and its path is still reported.
                file.writeBytes(data ?: ByteArray(0))
                listener?.onSave(file.path)
            } catch (e: Exception) {
                listener?.onFail(e)
            }
        }
    }

    /**
     * 重拍：拍照后预览已停，重新开始
     */
    fun resumePhoto() {
        // Before initCamera or after releaseCamera, camera is null and nothing happens.
        camera?.startPreview()
    }

    /**
     * After release the field is cleared, so takePhoto reports failure until initCamera runs
     * again.
     */
    fun releaseCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }
}
