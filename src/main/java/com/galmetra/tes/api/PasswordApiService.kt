/*
 * Declares Retrofit suspend POST endpoints for changing a password on first login, changing it
 * later, resetting it by code and loading corp config as PasswordRuleBean. Bodies are untyped
 * string maps, so the keys each endpoint expects are set entirely by callers.
 */
package com.galmetra.tes.api

import com.ralnenor.lib.base.net.BaseResponse
import com.galmetra.tes.ui.password.bean.PasswordRuleBean
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface PasswordApiService {
    @POST("biz-oim/user/modifyPasswordByLoginNameWhenFirstLogin.do")
    suspend fun modifyPasswordByLoginNameWhenFirstLogin(@Body body: Map<String, String>): Response<BaseResponse<Boolean>>

    /**
     * Returns String data, unlike the Boolean results of the other password calls.
     */
    @POST("biz-oim/user/modifyUserPasswordWithCipher.do")
    suspend fun modifyUserPassword(@Body body: Map<String, String>): Response<BaseResponse<String>>

    @POST("biz-oim/user/resetPasswordByCode.do")
    suspend fun resetPasswordByCode(@Body body: Map<String, String>): Response<BaseResponse<Boolean>>

    @POST("biz-oim/mobile/loadCorpConfig.do")
    suspend fun loadCorpConfig(@Body body: Map<String, String>): Response<BaseResponse<PasswordRuleBean>>
}
