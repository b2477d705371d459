/*
 * Wraps four LoginApiService calls, and each suspend method returns a Results built by
 * processApiResponse from a single request. The four calls are the corp check, the credential
 * login, the user fetch and the validate-code refresh. The class holds only the injected service
 * and shares no state between calls, so callers decide the order of calls.
 */
package com.galmetra.tes.ui.login

import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.ext.processApiResponse
import com.galmetra.tes.api.LoginApiService
import com.galmetra.tes.ui.login.bean.CustomCorpEnvInfoBean
import com.galmetra.tes.ui.login.bean.LoginAuthBean
import com.galmetra.tes.ui.login.bean.UserInfoBean

class LoginRepository(
    private val loginApiService: LoginApiService
) {
    /**
     * Puts the corp code into a ReqBeanCheckCorp body unchanged, with no trimming or blank check
     * here.
     */
    suspend fun checkCustomCorp(corpCode: String): Results<CustomCorpEnvInfoBean> = processApiResponse {
        loginApiService.mobileCheckCustomCorp(
            data = LoginApiService.ReqBeanCheckCorp(corpCode = corpCode)
        )
    }

    /**
     * Callers may omit validateCode. The default empty string and the password are passed on
     * unchanged as validateCode and password.
     */
    suspend fun loginAuth(
        corpCode: String,
        loginName: String,
        password: String,
        validateCode: String = ""
    ): Results<LoginAuthBean> = processApiResponse {
        loginApiService.userLoginV4(
            data = LoginApiService.ReqBeanLoginInfo(
                corpCode = corpCode,
                loginName = loginName,
                password = password,
                validateCode = validateCode
            )
        )
    }

    /**
     * Takes no arguments, so the request carries no identifier supplied by this class.
     */
    suspend fun getUserInfo(): Results<UserInfoBean> = processApiResponse {
        loginApiService.userGet()
    }

    /**
     * Passes accessLoginId on unchanged in a ReqBeanRefreshValidate, and the refreshed code comes
     * back as a plain String result.
     */
    suspend fun refreshValidateCode(accessLoginId: String): Results<String> = processApiResponse {
        loginApiService.userRefreshValidateCodeNew(
            data = LoginApiService.ReqBeanRefreshValidate(accessLoginId = accessLoginId)
        )
    }

}
