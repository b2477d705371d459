/*
 * Dialog helpers built on MaterialDialog. The Fragment overloads forward to the host Activity
 * through requireActivity, and the exit dialog is a preset of the generic message dialog. Each
 * builder shows its dialog at once and returns it, so callers can dismiss or adjust it later.
 */
package com.galmetra.tes.utils

import android.app.Activity

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.ralnenor.lib.base.ext.requestCameraPermission
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.utils.ResUtils
import com.galmetra.tes.R

/**
 * 退出轩辕作业弹窗
 */
fun Fragment.showTesExitDialog(onPositive: ((MaterialDialog) -> Unit)? = null): MaterialDialog = requireActivity().showTesExitDialog(onPositive)

/**
 * 退出轩辕作业弹窗
 */
fun Activity.showTesExitDialog(onPositive: ((MaterialDialog) -> Unit)? = null): MaterialDialog = showTesMsgDialog(
    message = ResUtils.getString(R.string.exit_app_reconfirm_tips),
    positive = ResUtils.getString(R.string.confirm),
    positiveClick = { onPositive?.invoke(it) },
    negative = ResUtils.getString(R.string.cancel)
)

/**
 * 选择照片弹窗 拍照 | 相册
 */
fun Fragment.showTesChoosePortraitDialog(onResult: ((String) -> Unit)? = null): MaterialDialog = requireActivity().showTesChoosePortraitDialog(onResult)

/**
 * 选择照片弹窗 拍照 | 相册
 */
fun Activity.showTesChoosePortraitDialog(onResult: ((String) -> Unit)? = null): MaterialDialog = MaterialDialog(this).apply {
    // Index 0 of the array means camera and any other index means album. The dialog closes before
    // the permission request, and only the first selected path reaches onResult.
    listItems(res = R.array.choose_photo_with_take_or_album) { _, index, _ ->
        dismiss()
        // If permission is denied, a toast is shown and onResult is never called.
        requestCameraPermission(
            onGranted = {
                this@showTesChoosePortraitDialog.pictureSelector(index == 0, onResult = { onResult?.invoke(it.first()) })
            },
            onDenied = {
                toast(R.string.permission_request_denied_message)
            }
        )
    }
    negativeButton(R.string.cancel)
    show()
}


/**
 * 轩辕作业 - 通用信息弹窗
 */
fun Fragment.showTesMsgDialog(
    message: CharSequence? = null,
    positive: CharSequence? = null,
    positiveClick: ((MaterialDialog) -> Unit)? = null,
    negative: CharSequence? = null,
    negativeClick: ((MaterialDialog) -> Unit)? = null
): MaterialDialog = requireActivity().showTesMsgDialog(message, positive, positiveClick, negative, negativeClick)

/**
 * 轩辕作业 - 通用信息弹窗
 */
fun Activity.showTesMsgDialog(
    message: CharSequence? = null,
    positive: CharSequence? = null,
    positiveClick: ((MaterialDialog) -> Unit)? = null,
    negative: CharSequence? = null,
    negativeClick: ((MaterialDialog) -> Unit)? = null,
    cancelable: Boolean = true,
    autoDismiss: Boolean = true,
): MaterialDialog = MaterialDialog(this).apply {
    message(text = message)
    // A button is added only when its label is non-null; a null click handler still gives a button
    // that just closes the dialog while auto-dismiss is on.
    positive?.also { positiveButton(text = it, click = positiveClick) }
    negative?.also { negativeButton(text = it, click = negativeClick) }
    // When false, back press and touches outside the dialog do not close it.
    cancelable(cancelable)
    // With auto-dismiss off, button clicks leave the dialog open, so the click handlers must
    // dismiss it themselves.
    if (!autoDismiss) noAutoDismiss()
    show()
}
