/*
 * Shows a centered consent dialog whose text is built from string resources, with the privacy
 * policy name shown twice as a blue link without underline that opens the policy page. Agreeing
 * records consent in GlobalData and closes the dialog, while disagreeing closes it and exits the
 * app. The init block sets the layout and the dismissal rules first, because init() looks its
 * views up in contentView.
 */
package com.galmetra.tes.ui.login.popup

import android.content.Context
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.ralnenor.lib.base.utils.ResUtils
import com.galmetra.tes.GlobalData
import com.galmetra.tes.R
import com.galmetra.tes.utils.openWeb
import com.galmetra.tes.utils.WebUrl
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.ScaleConfig

/**
 * 隐私政策弹框
 */
class PrivacyPolicyPopup(context: Context) : BasePopupWindow(context) {

    init {
        setContentView(R.layout.privacy_policy_popup_layout)
        popupGravity = Gravity.CENTER
        // Outside taps and the back key are both disabled, so the two buttons are the only way to
        // close the dialog.
        setOutSideDismiss(false)
        setBackPressEnable(false)

        init()
    }

    private fun init() {
        /* 设置最大高度 */
        contentView.findViewById<AppCompatTextView>(R.id.tvPrivacyPolicyTips).maxHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(360f)

        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan, and the
        // links do nothing.
        contentView.findViewById<AppCompatTextView>(R.id.tvPrivacyPolicyTips).movementMethod = LinkMovementMethod.getInstance()
        // The first appendLine() ends the header line, each statement then gets its own line, and
        // the second bare appendLine() leaves a blank line above the closing link line.
        contentView.findViewById<AppCompatTextView>(R.id.tvPrivacyPolicyTips).text =
            SpanUtils().appendPrivacyPolicyClickableSpanLine(
                ResUtils.getString(R.string.privacy_policy_header_prefix_str, ResUtils.getString(R.string.app_name)),
                ResUtils.getString(R.string.privacy_policy),
                ResUtils.getString(R.string.privacy_policy_header_suffix_str))
                .appendLine()
                .appendLine(ResUtils.getString(R.string.privacy_policy_first_statement, ResUtils.getString(R.string.app_name)))
                .appendLine(ResUtils.getString(R.string.privacy_policy_second_statement))
                .appendLine(ResUtils.getString(R.string.privacy_policy_third_statement))
                .appendLine(ResUtils.getString(R.string.privacy_policy_fourth_statement))
                .appendLine(ResUtils.getString(R.string.privacy_policy_fifth_statement))
                .appendLine()
                .appendPrivacyPolicyClickableSpanLine(
                    ResUtils.getString(R.string.privacy_policy_bottom_prefix_str),
                    ResUtils.getString(R.string.privacy_policy),
                    ResUtils.getString(R.string.privacy_policy_bottom_suffix_str))
                .create()

        contentView.findViewById<AppCompatTextView>(R.id.tvPrivacyPolicyDisagree).setOnClickListener {
            dismiss()
            // The dialog is dismissed before the whole app exits.
            AppUtils.exitApp()
        }
        contentView.findViewById<AppCompatTextView>(R.id.tvPrivacyPolicyAgree).setOnClickListener {
            // The flag is set before dismiss(), so it is already true once the popup closes.
            GlobalData.agreePrivacyAgreement = true
            dismiss()
        }
    }

    /**
     * Both show and dismiss scale around the center, which matches the centered gravity.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withScale(ScaleConfig.CENTER)
            .toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withScale(ScaleConfig.CENTER)
            .toDismiss()
    }

    private fun SpanUtils.appendPrivacyPolicyClickableSpanLine(
        prefixStr: String? = null,
        privacyPolicyStr: String? = null,
        suffixStr: String? = null,
    ): SpanUtils {
        // Each part that is not null is appended in order. The color and click settings only touch
        // the middle part, because SpanUtils applies set calls to the most recent append.
        prefixStr?.run {
            append(this)
        }
        privacyPolicyStr?.run {
            append(this)
            setForegroundColor(ResUtils.getColor(R.color.blue_remind))
            setClickSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    // The page title and the URL both come from resources, and the URL is derived
                    // from the app name.
                    context.openWeb(ResUtils.getString(R.string.privacy_policy), WebUrl.getPrivacyPolicyURL(ResUtils.getString(R.string.app_name)))
                }

                // The default link drawing adds an underline, so this keeps the blue color and
                // turns the underline off.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ResUtils.getColor(R.color.blue_remind)
                    ds.isUnderlineText = false
                }
            })
        }
        suffixStr?.run {
            append(this)
        }
        return this
    }
}
