/*
 * Opens a camera and shows its preview on a TextureView. openFrontCamera returns the first
 * front-facing camera, or camera 0 when none faces front, with its display rotated by 90 degrees.
 * previewOn then attaches the view's texture, or waits for the texture to exist, and starts the
 * preview.
 */
package com.galmetra.tes.lib.media.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.TextureView

/**
 * 打开前置摄像头（没有时用第一个摄像头）
 */
@Suppress("DEPRECATION")
internal fun openFrontCamera(): Camera {
    val info = Camera.CameraInfo()
    // The one CameraInfo is refilled for each id in turn. firstOrNull stops at the first front
    // camera, and with none it yields null, so id 0 is used.
    val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
        Camera.getCameraInfo(it, info)
        info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
    } ?: 0
    return Camera.open(id).apply { setDisplayOrientation(90) }
}

/**
 * 在 TextureView 上预览；画面尚不可用时，等它可用再接上
 */
@Suppress("DEPRECATION")
internal fun Camera.previewOn(textureView: TextureView) {
    // A texture that already exists is attached at once. Otherwise the listener below attaches it
    // when it becomes available and starts the preview again.
    textureView.surfaceTexture?.let { setPreviewTexture(it) }
    textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            setPreviewTexture(surface)
            startPreview()
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

        // Returning true lets the TextureView release the texture itself.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }
    startPreview()
}
