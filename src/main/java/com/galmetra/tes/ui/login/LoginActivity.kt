/*
 * Runs the login screen: it fills the form from values saved in GlobalData, sends the user's input
 * to LoginViewModel, and reacts to the view model's LiveData states. A captcha state shows or
 * hides the code field. A login state switches between the input form and the launch layout, and
 * then opens the main screen or the password-reset screen. The view model comes from a Kodein
 * container that this activity builds on top of its parent container. The screen also hides the
 * keyboard on taps outside the focused field, turns Back into an exit prompt, and opens a debug
 * page after repeated fast taps on the logo.
 */
package com.galmetra.tes.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SnackbarUtils
import com.google.android.material.snackbar.Snackbar
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.isFastClick
import com.ralnenor.lib.base.widget.ClearEditText
import com.galmetra.tes.GlobalData
import com.galmetra.tes.R
import com.galmetra.tes.ui.debug.DebugActivity
import com.galmetra.tes.ui.index.IndexActivity
import com.galmetra.tes.ui.login.popup.PrivacyPolicyPopup
import com.galmetra.tes.ui.password.ModifyPasswordActivity
import com.galmetra.tes.utils.CaptchaHelper
import com.galmetra.tes.utils.WebUrl
import com.galmetra.tes.utils.openWeb
import com.galmetra.tes.utils.showTesExitDialog
import com.galmetra.tes.utils.tesDecode

import org.kodein.di.android.retainedDI
import org.kodein.di.instance

class LoginActivity : BaseActivity() {

    /**
     * The container extends the parent DI and adds loginDIModule, and it is retained across
     * configuration changes; mViewModel below is resolved from it.
     */
    override val di by retainedDI {
        extend(parentDI)
        import(loginDIModule)
    }

    private val mViewModel: LoginViewModel by instance()

    /**
     * Built lazily, so the popup is only created the first time a non-auto login state finds the
     * privacy agreement not yet accepted.
     */
    private val privacyPolicyPopup: PrivacyPolicyPopup by lazy {
        PrivacyPolicyPopup(this)
    }

    /**
     * 复写此方法返回布局ID
     */
    override val layoutResId: Int = R.layout.login_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so it is in place before the layout is
        // inflated.
        setTheme(R.style.Theme_EasyLearn)
        super.onCreate(savedInstanceState)
        initImmersionBar { statusBarDarkFont(true) }
        // Any other activity below this one in the task makes this copy close itself straight
        // away, so only a task-root login screen stays open.
        if (!isTaskRoot) {
            finish()
        }
    }

    /**
     * 在此处初始化UI布局
     */
    override fun binds() {
        findViewById<ImageView>(R.id.ivLoginLogo).setOnClickListener(debugClickListener)

        findViewById<AppCompatCheckBox>(R.id.cbxLoginPasswordVisibility).setOnCheckedChangeListener { _, isChecked ->
            findViewById<ClearEditText>(R.id.etLoginInputPassword).apply {
                if (isChecked) {
                    inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                    transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Moves the cursor back to the end of the text after the input type is swapped.
                setSelection(length())
            }
        }

        findViewById<ImageView>(R.id.ivLoginVerificationCodeImage).setOnClickListener {
            mViewModel.refreshValidateCode()
        }

        // The last argument is true only while the captcha layout is visible, so the view model is
        // told whether a verification code is part of this attempt.
        findViewById<AppCompatButton>(R.id.btnLoginDo).setOnClickListener {
            mViewModel.login(
                findViewById<ClearEditText>(R.id.etLoginInputCorp).text.toString(),
                findViewById<ClearEditText>(R.id.etLoginInputAccount).text.toString(),
                findViewById<ClearEditText>(R.id.etLoginInputPassword).text.toString(),
                findViewById<ClearEditText>(R.id.etLoginInputVerificationCode).text.toString(),
                (findViewById<FrameLayout>(R.id.llLoginVerificationCodeLayout).visibility == View.VISIBLE)
            )
        }

        findViewById<TextView>(R.id.tvLoginPrivacyPolicy).setOnClickListener {
            openWeb(
                ResUtils.getString(R.string.privacy_policy),
                WebUrl.getPrivacyPolicyURL(ResUtils.getString(R.string.app_name))
            )
        }

        findViewById<ClearEditText>(R.id.etLoginInputCorp).setText(GlobalData.loginCorpCode)
        findViewById<ClearEditText>(R.id.etLoginInputAccount).setText(GlobalData.loginAccount)
        // A stored password is filled in only when "remember password" is on and the stored value
        // is not empty; it is decoded before display.
        if (GlobalData.rememberPassword && GlobalData.loginPassword.isNotEmpty()) {
            findViewById<ClearEditText>(R.id.etLoginInputPassword).setText(GlobalData.loginPassword.tesDecode())
        }

        observe(mViewModel.validateCodeLiveData, ::refreshValidateCodeState)
        observe(mViewModel.loginLiveData, ::onLoginState)
        // Loading and toast events both go to loadingOrToast.
        observe(mViewModel.loadingLiveData, ::loadingOrToast)
        observe(mViewModel.toastLiveData, ::loadingOrToast)
    }

    /**
     * Layout and navigation are handled as two separate steps. For example, a state with autoLogin
     * and loginSuccess both true first shows the launch layout, then opens IndexActivity and
     * finishes this screen. firstModifyPwd is only checked when loginSuccess is false.
     */
    private fun onLoginState(state: LoginViewModel.LoginState) {
        if (state.autoLogin) {
            findViewById<ConstraintLayout>(R.id.clLoginInputLayout).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clLoginLaunchLayout).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.clLoginInputLayout).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clLoginLaunchLayout).visibility = View.GONE
            if (!GlobalData.agreePrivacyAgreement) {
                privacyPolicyPopup.showPopupWindow()
            }
        }
        if (state.loginSuccess) {
            startActivity(Intent(this, IndexActivity::class.java))
            finish()
        } else if (state.firstModifyPwd) {
            startActivity(Intent(this, ModifyPasswordActivity::class.java).apply {
                putExtra(ModifyPasswordActivity.EXTRA_MODIFY_PWD_TYPE, ModifyPasswordActivity.MODIFY_PWD_TYPE_RESET)
                putExtra(ModifyPasswordActivity.EXTRA_MODIFY_PWD_CORP_CODE, findViewById<ClearEditText>(R.id.etLoginInputCorp).text.toString())
                putExtra(ModifyPasswordActivity.EXTRA_MODIFY_PWD_LOGIN_NAME, findViewById<ClearEditText>(R.id.etLoginInputAccount).text.toString())
                putExtra(ModifyPasswordActivity.EXTRA_MODIFY_PWD_OLD_PWD, findViewById<ClearEditText>(R.id.etLoginInputPassword).text.toString())
            })
            // Handled once: a recreated screen or a later failure does not open it again.
            mViewModel.loginLiveData.value = state.copy(firstModifyPwd = false)
        }
    }

    /**
     * A null verifyCode leaves the captcha views unchanged. A code that decodes to an empty string
     * hides the captcha layout, which makes the next login call send false. Any other code is
     * drawn as a bitmap and the layout is shown.
     */
    private fun refreshValidateCodeState(state: LoginViewModel.ValidateCodeState) {
        state.verifyCode?.also {
            val verify = it.tesDecode()
            if (verify.isEmpty()) {
                findViewById<FrameLayout>(R.id.llLoginVerificationCodeLayout).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.ivLoginVerificationCodeImage)
                    .setImageBitmap(CaptchaHelper.createCaptchaBitmap(verify))
                findViewById<FrameLayout>(R.id.llLoginVerificationCodeLayout).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Holds its own click count, so the count lasts as long as this activity.
     */
    private val debugClickListener by lazy {
        object : View.OnClickListener {
            private var debugClickNum: Int = 0
            private val snack: Snackbar by lazy {
                SnackbarUtils.with(findViewById<ImageView>(R.id.ivLoginLogo))
                    .setMessage("是否进入开发者调试设置页面？")
                    .setAction(
                        "进入"
                    ) {
                        startActivity(Intent(this@LoginActivity, DebugActivity::class.java))
                    }
                    .show()
            }

            /**
             * Each fast click adds one and any other click resets the count to 0. The snackbar
             * appears only when the count reaches exactly 5, so a sixth or later fast click does
             * nothing until a slow click resets it.
             */
            override fun onClick(v: View) {
                if (isFastClick()) {
                    if (++debugClickNum == 5) {
                        snack.show()
                    }
                } else {
                    debugClickNum = 0
                }
            }
        }
    }

    /**
     * Back never simply closes this screen; confirming the dialog exits the whole app.
     */
    override fun onBackPressed() {
        showTesExitDialog {
            AppUtils.exitApp()
        }
    }

    /**
     * The focused EditText's on-screen bounds are compared with the raw touch coordinates. The
     * comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) { // 获得当前得到焦点的View
            val v = currentFocus
            if (v is EditText) {
                val location = intArrayOf(0, 0)
                v.getLocationOnScreen(location)
                val left = location[0]
                val top = location[1]
                val bottom = top + v.height
                val right = left + v.width
                if (!(ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom)) {
                    // 点击的不是输入框区域，隐藏软键盘
                    KeyboardUtils.hideSoftInput(this)
                }
            }
        }
        // The event is always passed on, so the tap still reaches its target after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(ev)
    }

}
