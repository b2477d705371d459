/*
 * Drives a login screen: on creation it either replays a stored login or, after a short pause,
 * tells the view to show the form. A login validates its inputs, then runs three repository calls
 * in order (corporate code check, authentication, user info) and stops at the first failure.
 * Results reach the view through loginLiveData and validateCodeLiveData, plus the inherited
 * loading and toast streams. Every failure goes through loginFailure. Only after all three calls
 * succeed are the corp code, account and login flags saved to GlobalData.
 */
package com.galmetra.tes.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.ext.nullOr
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.mvvm.viewmodel.ViewState
import com.ralnenor.lib.base.net.NetException
import com.ralnenor.lib.base.utils.MMKVKey
import com.ralnenor.lib.base.utils.MMKVUtils
import com.ralnenor.lib.base.utils.ResUtils
import com.galmetra.tes.GlobalData
import com.galmetra.tes.R
import com.galmetra.tes.utils.tesDecode
import com.galmetra.tes.utils.tesEncode
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginViewModel constructor(private val repo: LoginRepository) : BaseViewModel() {

    /**
     * Starts with autoLogin = true and is updated with copy, so the `!!` reads below depend on
     * this initial value being non-null.
     */
    val loginLiveData: MutableLiveData<LoginState> = MutableLiveData(LoginState())
    val validateCodeLiveData: MutableLiveData<ValidateCodeState> = MutableLiveData(ValidateCodeState())

    init {
        // The stored password is kept encoded, so it is decoded here and login encodes it again
        // before sending it.
        if (GlobalData.autoLogin && GlobalData.loginPassword.isNotEmpty()) {
            login(GlobalData.loginCorpCode, GlobalData.loginAccount, tesDecode(GlobalData.loginPassword))
        } else {
            viewModelScope.launch {
                // After a relaunch the form is shown at once; otherwise autoLogin = false is
                // posted only after an 800 ms pause.
                if (GlobalData.appRelaunch) {
                    GlobalData.appRelaunch = false
                } else {
                    delay(800)
                }
                loginLiveData.postValue(LoginState(autoLogin = false))
            }
        }
    }

    fun login(
        corpCode: String?, account: String?, password: String?,
        validateCode: String? = "", needValidate: Boolean = false, rememberPassword: Boolean = true
    ) {
        // Checks run in the order corp code, account, password, code, and only the first failing
        // one is reported.
        if (corpCode.isNullOrBlank()) {
            loginFailure(ResUtils.getString(R.string.login_corp_empty_tips))
            return
        }
        if (account.isNullOrBlank()) {
            loginFailure(ResUtils.getString(R.string.login_account_empty_tips))
            return
        }
        if (password.isNullOrBlank()) {
            loginFailure(ResUtils.getString(R.string.login_password_empty_tips))
            return
        }
        // The code is required only when needValidate is true, and a code of only spaces passes
        // because this check tests emptiness, not blankness.
        if (needValidate && validateCode.isNullOrEmpty()) {
            loginFailure(ResUtils.getString(R.string.login_verification_code_empty_tips))
            return
        }
        viewModelScope.launch {
            loadingLiveData.postValue(ViewState.loading(true))
            when (val result = repo.checkCustomCorp(corpCode)) {
                is Results.Success -> {
                    result.data?.domainName?.let {
                        CommonConstant.CURRENT_ENV.URL_BASE = if (it.startsWith("http")) it else "https://$it"
                    }
                }
                is Results.Failure -> {
                    loginFailure(result.error.message)
                    return@launch
                }
            }
            when (val result = repo.loginAuth(corpCode, account, tesEncode(password), validateCode.nullOr(""))) {
                is Results.Success -> {
                    // The session id and secret key are persisted before the user info is fetched.
                    MMKVUtils.mmkv.encode(MMKVKey.CURRENT_SESSION_ID, result.data.sessionId)
                    MMKVUtils.mmkv.encode(MMKVKey.CURRENT_SECRET_KEY, result.data.secretKey)
                }
                is Results.Failure -> {
                    loginFailure(result.error.message)
                    if (result is Results.Failure.Captcha) {
                        // For a captcha failure, the returned code is kept next to the toast, so
                        // the view gets a new code along with the error.
                        validateCodeLiveData.postValue(validateCodeLiveData.value!!.copy(verifyCode = result.verifyCode))
                    }
                    val error = result.error
                    // This error still goes through loginFailure, and this post replaces that one
                    // not yet delivered, so it also shows the form while firstModifyPwd is raised.
                    if (error is NetException.Api && error.code == 20001) {
                        loginLiveData.postValue(loginLiveData.value!!.copy(autoLogin = false, loginSuccess = false, firstModifyPwd = true))
                    }
                    return@launch
                }
            }
            when (val result = repo.getUserInfo()) {
                is Results.Success -> {
                    GlobalData.userInfo = result.data
                    // Loading is cleared here only on success; every failure path clears it
                    // through loginFailure.
                    loadingLiveData.postValue(ViewState.loading(false))
                    loginLiveData.postValue(loginLiveData.value!!.copy(loginSuccess = true))
                }
                is Results.Failure -> {
                    loginFailure(result.error.message)
                    return@launch
                }
            }
            // These run after loginSuccess is posted. The password is saved, encoded, only when
            // rememberPassword is true.
            GlobalData.loginCorpCode = corpCode
            GlobalData.loginAccount = account
            if (rememberPassword) {
                GlobalData.loginPassword = tesEncode(password)
            }
            GlobalData.rememberPassword = rememberPassword
            GlobalData.autoLogin = true
        }
    }

    fun refreshValidateCode() {
        // 刷新验证码
        viewModelScope.launch {
            loadingLiveData.postValue(ViewState.loading(true))
            // Uses GlobalData.loginMark, and loading is cleared whichever way the call ends.
            when (val result = repo.refreshValidateCode(GlobalData.loginMark)) {
                is Results.Success -> {
                    validateCodeLiveData.postValue(validateCodeLiveData.value!!.copy(verifyCode = result.data))
                }
                is Results.Failure -> {
                    toastLiveData.postValue(ViewState.toast(result.error.message))
                }
            }
            loadingLiveData.postValue(ViewState.loading(false))
        }
    }

    /**
     * Resets both success flags while keeping firstModifyPwd, hides loading and shows msg as a
     * toast. msg may be null.
     */
    private fun loginFailure(msg: String?) {
        loginLiveData.postValue(loginLiveData.value!!.copy(autoLogin = false, loginSuccess = false))
        loadingLiveData.postValue(ViewState.loading(false))
        toastLiveData.postValue(ViewState.toast(msg))
    }

    data class LoginState(
        val autoLogin: Boolean = true,
        val loginSuccess: Boolean = false,
        val firstModifyPwd: Boolean = false,
    )

    /**
     * verifyCode stays null until a captcha failure or a refresh supplies one.
     */
    data class ValidateCodeState(
        val verifyCode: String? = null
    )
}
