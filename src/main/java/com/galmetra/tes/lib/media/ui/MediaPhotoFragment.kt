/*
 * Runs a camera capture screen in a dialog fragment where the user takes a photo, previews it,
 * then retakes it or uploads it with ossUploadFile, and the result goes to mediaConfig.listener as
 * a URL or a failure. CameraPhotoController owns the camera: it is opened in onResume and released
 * in onPause. It calls photoListener with a preview bitmap and then a saved file path, which
 * confirm uploads. An optional countdown fails the session and closes the fragment when it runs
 * out.
 */
package com.galmetra.tes.lib.media.ui

import android.graphics.Bitmap
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.CleanUtils
import com.gyf.immersionbar.ImmersionBar
import com.ralnenor.lib.base.ext.ossUploadFile
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.utils.StringFormatUtils
import com.galmetra.tes.lib.media.R
import com.galmetra.tes.lib.media.bean.EasyMediaException
import com.galmetra.tes.lib.media.bean.MediaConfig
import com.galmetra.tes.lib.media.camera.CameraPhotoController
import com.galmetra.tes.lib.media.ui.base.BaseMediaFragment
import kotlinx.android.synthetic.main.lib_media_photo_fragment.*
import timber.log.Timber

class MediaPhotoFragment(val mediaConfig: MediaConfig = MediaConfig()) : BaseMediaFragment() {

    /**
     * Set by onSave; while it is null, confirm starts no upload because the upload runs inside
     * let.
     */
    private var photoPath: String? = null

    private val photoController by lazy { CameraPhotoController() }
    /**
     * Counts down from mediaConfig.valid milliseconds, ticking once a second; being lazy, the
     * cancel in onDestroyView creates it even when it never started.
     */
    private val mediaCountDownTimer by lazy {
        object : CountDownTimer(mediaConfig.valid, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The view is looked up on each tick with safe calls, so a tick after the view is
                // gone changes nothing.
                view?.findViewById<TextView>(R.id.tvMediaPhotoValid)?.text =
                    StringFormatUtils.transferLongToDate("mm:ss", millisUntilFinished)
            }

            /**
             * Running out of time is reported as a failure before the fragment closes.
             */
            override fun onFinish() {
                mediaConfig.listener?.onFail(EasyMediaException("\u8d85\u65f6"))
                dismissAllowingStateLoss()
            }

        }
    }

    override fun layoutId(): Int {
        return R.layout.lib_media_photo_fragment
    }

    override fun initView() {
        ImmersionBar.with(this).apply {
            titleBar(R.id.flTitleLayout)
            init()
        }

        // 拍照
        ivMediaPhoto.setOnClickListener {
            // The shutter stays unclickable until retake re-enables it, so a second capture cannot
            // start while one is pending.
            photoLoading.show()
            photoController.takePhoto()
            ivMediaPhoto.isClickable = false
        }

        // 确定
        btnMediaPhotoConfirm.setOnClickListener {
            pgPhotoVideo.visibility = View.VISIBLE
            pgPhotoVideo.progress = 0
            // Confirm and retake stay disabled for the whole upload. Only a failure re-enables
            // them, because success dismisses the fragment. The photo came in time, so the
            // countdown stops and cannot report a timeout as well.
            mediaCountDownTimer.cancel()
            btnMediaPhotoConfirm.isClickable = false
            btnMediaPhotoEntry.isClickable = false
            // Progress multiplies before dividing to keep integer precision, e.g. 512 of 2048
            // bytes gives 512*100/2048 = 25.
            photoPath?.let { ossUploadFile(it, "faceCompare", uploadListener = { success, url ->
                Timber.d("upload: $success  url:$url")
                // A fragment closed during the upload has no activity left to tell.
                activity?.runOnUiThread {
                    // A success flag with an empty or null URL is handled as a failure.
                    if (success && !url.isNullOrEmpty()) {
                        mediaConfig.listener?.onCompleted(url)
                        dismissAllowingStateLoss()
                        // 清除外部缓存
                        CleanUtils.cleanExternalCache()
                    } else {
                        // photoPath is kept, so confirming again re-uploads the same file.
                        toast("\u4e0a\u4f20\u5931\u8d25")
                        pgPhotoVideo.visibility = View.GONE
                        btnMediaPhotoConfirm.isClickable = true
                        btnMediaPhotoEntry.isClickable = true
                    }
                }
            }, progressListener = { current, total ->
                pgPhotoVideo.progress = (current * 100 / total).toInt()
            }) }
        }

        // 重拍
        btnMediaPhotoEntry.setOnClickListener {
            // The old photoPath stays until the next onSave overwrites it.
            ivMediaPhotoPreview.visibility = View.GONE
            clMediaPhotoPreview.visibility = View.GONE
            photoController.resumePhoto()
            ivMediaPhoto.isClickable = true
        }

        ivMediaPhotoClose.setOnClickListener {
            // Closing by hand reaches the caller as a failure.
            mediaConfig.listener?.onFail(EasyMediaException("\u53d6\u6d88\u4eba\u8138\u5bf9\u6bd4\u9a8c\u8bc1"))
            dismissAllowingStateLoss()
        }

        // A valid of zero or less means no time limit.
        if (mediaConfig.valid > 0) {
            mediaCountDownTimer.start()
        }
    }

    override fun onResume() {
        super.onResume()
        // The camera is reopened on each resume because onPause releases it.
        activity?.let { photoController.initCamera(it, photoTextureView) }
        photoController.setCameraPhotoListener(photoListener)
    }

    private val photoListener by lazy {
        object : CameraPhotoController.CameraPhotoListener {
            override fun onPreview(bitmap: Bitmap) {
                ivMediaPhotoPreview.visibility = View.VISIBLE
                ivMediaPhotoPreview.setImageBitmap(bitmap)
            }

            override fun onSave(path: String) {
                Timber.d("photo onSave :  $path")
                // These safe calls let a save that arrives after the view is gone still record the
                // path.
                clMediaPhotoPreview?.visibility = View.VISIBLE
                photoPath = path
                photoLoading?.dismiss()
            }

            override fun onFail(exception: Exception) {
                // A capture error closes the fragment first, then reports the failure.
                dismissAllowingStateLoss()
                mediaConfig.listener?.onFail(EasyMediaException("\u62cd\u6444\u5931\u8d25", exception))
            }
        }
    }

    override fun onPause() {
        // The camera is freed whenever the fragment leaves the foreground.
        photoController.releaseCamera()
        super.onPause()
    }

    override fun onDestroyView() {
        // Cancelling stops onFinish from reporting a timeout after the view is destroyed.
        mediaCountDownTimer.cancel()
        photoLoading.dismiss()
        super.onDestroyView()
    }
}
