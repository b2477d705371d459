/*
 * Shows a verification image from mediaConfig.verifyUrl and passes the typed answer to
 * mediaConfig.listener, then dismisses. When mediaConfig.valid is positive, a countdown of that
 * many milliseconds shows the remaining time. On expiry the countdown reports a failure and
 * dismisses. The timer is cancelled when the view is destroyed.
 */
package com.galmetra.tes.lib.media.ui

import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.glide.loadImage
import com.ralnenor.lib.base.utils.StringFormatUtils
import com.galmetra.tes.lib.media.R
import com.galmetra.tes.lib.media.bean.EasyMediaException
import com.galmetra.tes.lib.media.bean.MediaConfig
import com.galmetra.tes.lib.media.ui.base.BaseMediaFragment
import kotlinx.android.synthetic.main.lib_media_verify_fragment.*

class VerifyFragment(val mediaConfig: MediaConfig = MediaConfig()) : BaseMediaFragment() {

    override fun layoutId(): Int {
        return R.layout.lib_media_verify_fragment
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun initView() {
        btnMediaVerifyConfirm.setOnClickListener {
            // Empty input shows a toast and keeps the dialog open; text of only spaces passes this
            // check.
            if (etMediaVerify.text.toString().isEmpty()) {
                toast("输入不能为空")
                return@setOnClickListener
            }
            mediaConfig.listener?.onCompleted(etMediaVerify.text.toString())
            dismissAllowingStateLoss()
        }
        ivMediaVerify.setOnClickListener {
        }
        mediaConfig.verifyUrl?.let { ivMediaVerify.loadImage(it) }

        // With valid zero or below, no countdown runs and the dialog waits indefinitely.
        if (mediaConfig.valid > 0)
            verifyCountDownTimer.start()
    }

    override fun onStart() {
        super.onStart()
        // Touching outside cannot close the dialog, and the window background is made transparent.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun onDestroyView() {
        verifyCountDownTimer.cancel()
        super.onDestroyView()
    }

    private val verifyCountDownTimer by lazy {
        // Ticks once a second over valid milliseconds, e.g. valid 60000 starts near 01:00 and
        // counts down.
        object : CountDownTimer(mediaConfig.valid, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // The safe call skips the update when the synthetic view lookup returns null.
                tvMediaVerifyValid?.text =
                    StringFormatUtils.transferLongToDate("mm:ss", millisUntilFinished)
            }

            override fun onFinish() {
                mediaConfig.listener?.onFail(EasyMediaException("超时"))
                dismissAllowingStateLoss()
            }

        }
    }
}
