/*
 * Collects capture settings through chained setters and then opens the matching dialog fragment.
 * Each setter writes into the one MediaConfig held by this builder and returns the builder, so
 * show() should come last. show() passes that same config to the fragment it creates. Video and
 * Photo first ask for permissions and report a refusal through the listener, while Verify opens
 * straight away.
 */
package com.galmetra.tes.lib.media

import androidx.fragment.app.FragmentActivity
import com.ralnenor.lib.base.ext.requestCameraPermission
import com.ralnenor.lib.base.ext.requestRecordVideoPermission
import com.galmetra.tes.lib.media.bean.EasyMediaException
import com.galmetra.tes.lib.media.bean.MediaConfig
import com.galmetra.tes.lib.media.ui.MediaPhotoFragment
import com.galmetra.tes.lib.media.ui.MediaVideoFragment
import com.galmetra.tes.lib.media.ui.VerifyFragment

class EasyMedia(val activity: FragmentActivity) {
    /**
     * One config per builder, and show() hands this same instance to the fragment.
     */
    private val configBean = MediaConfig()

    companion object {
        // Entry point for a chain such as
        // with(activity).setType(...).setMediaListener(...).show().
        fun with(activity: FragmentActivity) = EasyMedia(activity)
    }

    fun setType(type: EasyMediaType): EasyMedia {
        configBean.type = type
        return this
    }

    fun setMediaListener(listener: EasyMediaListener): EasyMedia {
        configBean.listener = listener
        return this
    }

    fun setValidTime(valid: Long): EasyMedia {
        configBean.valid = valid
        return this
    }

    fun setVideoTime(videoTime: Long): EasyMedia {
        configBean.videoTime = videoTime
        return this
    }

    fun setVerifyUrl(verifyUrl: String): EasyMedia {
        configBean.verifyUrl = verifyUrl
        return this
    }

    fun show() {
        // A null type means setType was never called, so nothing is shown and the listener is not
        // called.
        when (configBean.type) {
            EasyMediaType.Video -> {
                requestRecordVideoPermission({
                    MediaVideoFragment(configBean).show(activity.supportFragmentManager, "video")
                }, {
                    // Second callback: no fragment is shown, and onFail reaches the listener only
                    // if one was set.
                    configBean.listener?.onFail(EasyMediaException("请授予相关权限"))
                })
            }
            EasyMediaType.Photo -> {
                requestCameraPermission({
                    MediaPhotoFragment(configBean).show(activity.supportFragmentManager, "photo")
                }, {
                    configBean.listener?.onFail(EasyMediaException("请授予相关权限"))
                })
            }
            // No permission request on this path.
            EasyMediaType.Verify -> VerifyFragment(configBean).show(activity.supportFragmentManager, "verify")
            null -> {}
        }
    }

}
