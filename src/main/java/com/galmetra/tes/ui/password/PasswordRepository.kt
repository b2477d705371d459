/*
 * Wraps each password call on the injected PasswordApiService in processApiResponse, which turns
 * the service response into a Results value for the caller. Each method packs its string arguments
 * into a map, keyed by the field names the service call expects, and makes one call. No state is
 * kept beyond the service reference. The methods suspend, so they must run inside a coroutine.
 */
package com.galmetra.tes.ui.password

import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.ext.processApiResponse
import com.galmetra.tes.api.PasswordApiService
import com.galmetra.tes.ui.password.bean.PasswordRuleBean

class PasswordRepository(private val passwordApiService: PasswordApiService) {

    /**
     * The PasswordRuleBean returned here is what
     * PasswordRuleFilterAdapter.updatePasswordRuleFilterList reads to build its rule rows.
     */
    suspend fun getPasswordRule(corpCodeOrDomainName: String): Results<PasswordRuleBean> =
        processApiResponse {
            passwordApiService.loadCorpConfig(mapOf("corpCodeOrDomainName" to corpCodeOrDomainName))
        }

    suspend fun modifyUserPassword(
        loginName: String,
        psw: String,
        oldPsw: String
    ): Results<String> = processApiResponse {
        passwordApiService.modifyUserPassword(
            mapOf(
                "loginName" to loginName,
                "psw" to psw,
                "oldPsw" to oldPsw
            )
        )
    }

    /**
     * Both pwd and rePwd are sent as given, and nothing here checks that they are equal.
     */
    suspend fun forgetPasswordAndReset(
        corpCodeOrDomainName: String,
        loginName: String,
        validateCode: String,
        pwd: String,
        rePwd: String
    ): Results<Boolean> = processApiResponse {
        passwordApiService.resetPasswordByCode(
            mapOf(
                "corpCodeOrDomainName" to corpCodeOrDomainName,
                "loginName" to loginName,
                "validateCode" to validateCode,
                "pwd" to pwd,
                "rePwd" to rePwd
            )
        )
    }

    /**
     * The keys here (corpCode, oldPassword, newPassword) differ from those in modifyUserPassword
     * (psw, oldPsw), so each map must match its own service method.
     */
    suspend fun resetPasswordWhenFirstLoginAndAdminReset(
        corpCode: String,
        loginName: String,
        oldPassword: String,
        newPassword: String
    ): Results<Boolean> = processApiResponse {
        passwordApiService.modifyPasswordByLoginNameWhenFirstLogin(
            mapOf(
                "corpCode" to corpCode,
                "loginName" to loginName,
                "oldPassword" to oldPassword,
                "newPassword" to newPassword
            )
        )
    }

}
