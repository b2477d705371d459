/*
 * Declares the Retrofit suspend endpoints for the login flow and the request bodies they post as
 * JSON. Each call returns the raw Retrofit Response wrapping a BaseResponse, so callers must check
 * both the HTTP status and the envelope. userGet posts no body. The login body builds its client
 * details from device and app utilities whenever it is created.
 */
package com.galmetra.tes.api

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.net.BaseResponse
import com.galmetra.tes.GlobalData
import com.galmetra.tes.ui.login.bean.CustomCorpEnvInfoBean
import com.galmetra.tes.ui.login.bean.LoginAuthBean
import com.galmetra.tes.ui.login.bean.UserInfoBean
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApiService {
    /**
     * 登录
     */
    @POST("biz-oim/user/loginV4.do")
    suspend fun userLoginV4(@Body data: ReqBeanLoginInfo): Response<BaseResponse<LoginAuthBean>>

    /**
     * 获取用户信息
     */
    @POST("biz-oim/user/get.do")
    suspend fun userGet(): Response<BaseResponse<UserInfoBean>>


    /**
     * 校验企业
     */
    @POST("biz-oim/mobile/checkCustomCorp.do")
    suspend fun mobileCheckCustomCorp(@Body data: ReqBeanCheckCorp): Response<BaseResponse<CustomCorpEnvInfoBean>>

    /**
     * 刷新校验码
     */
    @POST("biz-oim/user/refreshValidateCodeNew.do")
    suspend fun userRefreshValidateCodeNew(@Body data: ReqBeanRefreshValidate): Response<BaseResponse<String>>

    /**
     * Body for refreshing the validate code; the result comes back as a plain String.
     */
    data class ReqBeanRefreshValidate(val accessLoginId: String)

    data class ReqBeanCheckCorp(val corpCode: String)
    /**
     * Only corpCode, loginName and password are required. validateCode defaults to empty and
     * clientInfo is built fresh for each request.
     */
    data class ReqBeanLoginInfo(
        val corpCode: String,
        val loginName: String,
        val password: String,
        val validateCode: String = "",
        val appCode: String? = "CloudStudy",
        val clientInfo: AppClientInfoBean = AppClientInfoBean()
    ) {
        // Defaults are evaluated at each construction, so accessLoginId takes GlobalData.loginMark
        // as it stands then. appId is the only field that can be changed afterwards.
        data class AppClientInfoBean(
            var appId: String = CommonConstant.APP_ID,
            val deviceId: String? = DeviceUtils.getUniqueDeviceId(),
            val osVersion: String = "Android ${DeviceUtils.getSDKVersionName()}",
            val deviceInfo: String = "${DeviceUtils.getManufacturer()} ${DeviceUtils.getModel()}",
            val osFlag: String = "and",
            val terminal: String = "APP_ANDROID",
            val clientVersion: String = AppUtils.getAppVersionName(),
            val remark: String = "",
            val accessLoginId: String? = GlobalData.loginMark
        )
    }
}
