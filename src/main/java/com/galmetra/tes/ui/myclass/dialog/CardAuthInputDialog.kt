/*
 * Shows a modal dialog that collects a name and a card number and hands both to an optional
 * callback. The Fragment overload goes through requireActivity, which throws if the fragment is
 * not attached to an activity.
 */
package com.galmetra.tes.ui.myclass.dialog

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.ralnenor.lib.base.widget.ClearEditText
import com.galmetra.tes.R

/**
 * 显示 刷卡授权 弹窗:CardAuthInputDialog
 */
fun Fragment.showTesCardAuthInputDialog(
    onResult: ((name: String, card: String) -> Unit)? = null
) = this.requireActivity().showTesCardAuthInputDialog(onResult)

/**
 * Returns the shown MaterialDialog from apply, so callers keep a handle to it.
 */
fun Activity.showTesCardAuthInputDialog(
    onResult: ((name: String, card: String) -> Unit)? = null
) = MaterialDialog(this).apply {
    val dialogView = View.inflate(windowContext, R.layout.card_auth_layout, null)
    dialogView.findViewById<AppCompatButton>(R.id.btnCardAuthConfirm).setOnClickListener {
        val etCardAuthInputNameStr = dialogView.findViewById<ClearEditText>(R.id.etCardAuthInputName).text.toString()
        val etCardAuthInputCardNoStr = dialogView.findViewById<ClearEditText>(R.id.etCardAuthInputCardNo).text.toString()
        // Blank-but-spaced input passes isNotEmpty; if either field is empty, the click does
        // nothing and the dialog stays open.
        if (etCardAuthInputNameStr.isNotEmpty() && etCardAuthInputCardNoStr.isNotEmpty()){
            onResult?.invoke(etCardAuthInputNameStr, etCardAuthInputCardNoStr)
            dismiss()
        }
    }
    this.customView(view = dialogView)
    this.show()
}
