/*
 * Drives the password screens by launching a coroutine on viewModelScope for each action, posting
 * a loading-on state, awaiting one PasswordRepository call and routing its Results into LiveData
 * before posting loading-off. The rule query feeds passwordRuleLiveData. The three change flows
 * (modify, forgotten-password reset, first-login or admin-reset change) share modifyResultLiveData
 * for success and the inherited toastLiveData for error messages. Every post first reads the
 * target LiveData's current value and throws NullPointerException if it is null.
 */
package com.galmetra.tes.ui.password

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.mvvm.viewmodel.ViewState
import com.galmetra.tes.ui.password.bean.PasswordRuleBean
import kotlinx.coroutines.launch

/**
 * 修改密码ViewModel
 */
class ModifyPasswordViewModel(private val repo: PasswordRepository) :
    BaseViewModel() {
    /**
     * Starts with a default-constructed PasswordRuleBean so the null guard in getPasswordRule
     * passes on first use.
     */
    private val passwordRuleLiveData = MutableLiveData(PasswordRuleBean())
    /**
     * Starts false and is only ever set to true by the change methods; nothing here resets it, so
     * observers still see true after one success.
     */
    private val modifyResultLiveData = MutableLiveData(false)

    fun getPasswordRuleLiveData(): MutableLiveData<PasswordRuleBean> {
        return passwordRuleLiveData
    }

    /**
     * Returns the mutable object itself and is shared by all three change flows, so the value
     * alone does not tell which flow succeeded.
     */
    fun getModifyResultLiveData(): MutableLiveData<Boolean> {
        return modifyResultLiveData
    }

    /**
     *  查询密码规则
     */
    fun getPasswordRule(corpCodeOrDomainName: String) {
        // Runs in viewModelScope, so the request is cancelled when the ViewModel is cleared, and a
        // second call starts a parallel request rather than replacing the first.
        viewModelScope.launch {
            (loadingLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState.Loading::class.java}> not contain value.")).let {
                // If loadingLiveData holds null, the coroutine throws here before the repository
                // is called.
                loadingLiveData.postValue(ViewState.loading(true))
            }
            // Only Success and Failure are handled; any other Results subtype skips both branches
            // and goes straight to the loading-off post.
            when (val result = repo.getPasswordRule(corpCodeOrDomainName)) {
                is Results.Success -> {
                    (passwordRuleLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${PasswordRuleBean::class.java}> not contain value.")).let {
                        passwordRuleLiveData.postValue(result.data)
                    }
                }
                is Results.Failure -> {
                    (passwordRuleLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${PasswordRuleBean::class.java}> not contain value.")).let {
                        // On failure, an earlier rule is replaced by a bean built from an empty
                        // string and -1, so a rule from a previous successful query is not kept.
                        passwordRuleLiveData.postValue(
                            PasswordRuleBean(
                                "", -1
                            )
                        )
                    }
                    (toastLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState.Toast::class.java}> not contain value.")).let {
                        toastLiveData.postValue(ViewState.toast(result.error.message))
                    }
                }
            }
            (loadingLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState.Loading::class.java}> not contain value.")).let {
                // Runs after either branch, but is not reached if one of the null guards above
                // throws.
                loadingLiveData.postValue(ViewState.loading(false))
            }
        }
    }

    /**
     * 用户修改密码
     */
    fun modifyUserPassword(loginName: String, psw: String, oldPsw: String) {
        viewModelScope.launch {
            (loadingLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState.Loading::class.java}> not contain value.")).let {
                loadingLiveData.postValue(ViewState.loading(true))
            }
            // Passes the new password before the old one, matching this repository method's
            // parameter order.
            when (val result = repo.modifyUserPassword(loginName, psw, oldPsw)) {
                is Results.Success -> {
                    (modifyResultLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${Boolean::class.javaObjectType}> not contain value.")).let {
                        // Posting true when the value is already true still notifies active
                        // observers again.
                        modifyResultLiveData.postValue(true)
                    }
                }
                is Results.Failure -> {
                    (toastLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState.Toast::class.java}> not contain value.")).let {
                        toastLiveData.postValue(ViewState.toast(result.error.message))
                    }
                }
            }
            (loadingLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState.Loading::class.java}> not contain value.")).let {
                loadingLiveData.postValue(ViewState.loading(false))
            }
        }
    }
    /**
     * 忘记密码后重置密码
     */
    fun forgetPasswordAndReset(corpCodeOrDomainName: String, loginName: String,validateCode:String, pwd: String, rePwd: String) {
        // Does not compare pwd and rePwd itself; both are passed on to the repository together
        // with the validation code.
        viewModelScope.launch {
            (loadingLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState.Loading::class.java}> not contain value.")).let {
                loadingLiveData.postValue(ViewState.loading(true))
            }
            when (val result = repo.forgetPasswordAndReset(corpCodeOrDomainName,loginName,validateCode,pwd,rePwd)) {
                is Results.Success -> {
                    (modifyResultLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${Boolean::class.javaObjectType}> not contain value.")).let {
                        modifyResultLiveData.postValue(true)
                    }
                }
                is Results.Failure -> {
                    (toastLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState.Toast::class.java}> not contain value.")).let {
                        toastLiveData.postValue(ViewState.toast(result.error.message))
                    }
                }
            }
            (loadingLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState.Loading::class.java}> not contain value.")).let {
                loadingLiveData.postValue(ViewState.loading(false))
            }
        }
    }
    /**
     * 初次登录或管理员重置用户密码，用户再次登录修改密码
     */
    fun resetPasswordWhenFirstLoginAndAdminReset(corpCode: String, loginName: String, oldPassword: String, newPassword: String) {
        viewModelScope.launch {
            (loadingLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState.Loading::class.java}> not contain value.")).let {
                loadingLiveData.postValue(ViewState.loading(true))
            }
            // Argument order here is old password then new, unlike modifyUserPassword, which takes
            // the new password first.
            when (val result = repo.resetPasswordWhenFirstLoginAndAdminReset(corpCode,loginName,oldPassword,newPassword)) {
                is Results.Success -> {
                    (modifyResultLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${Boolean::class.javaObjectType}> not contain value.")).let {
                        modifyResultLiveData.postValue(true)
                    }
                }
                is Results.Failure -> {
                    (toastLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState.Toast::class.java}> not contain value.")).let {
                        // On failure, modifyResultLiveData is left unchanged and only the error
                        // message is shown.
                        toastLiveData.postValue(ViewState.toast(result.error.message))
                    }
                }
            }
            (loadingLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState.Loading::class.java}> not contain value.")).let {
                loadingLiveData.postValue(ViewState.loading(false))
            }
        }
    }
}
