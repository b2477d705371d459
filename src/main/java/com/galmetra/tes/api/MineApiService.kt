/*
 * Declares Retrofit suspend POST endpoints for fetching the latest app version, logging out and
 * updating a photo URL, each returning the raw Response around a BaseResponse. Every method has a
 * default request bean, so callers may pass no argument, and those defaults read their values when
 * the bean is built.
 */
package com.galmetra.tes.api

import com.blankj.utilcode.util.AppUtils
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.ext.nullOr
import com.ralnenor.lib.base.net.BaseResponse
import com.ralnenor.lib.base.utils.MMKVKey
import com.ralnenor.lib.base.utils.MMKVUtils
import com.galmetra.tes.ui.login.bean.AppVersionBean
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface MineApiService {
    /** 获取最新版本 */
    @POST("biz-oim/mobile/getLatestAppVersion.do")
    suspend fun mobileGetLatestAppVersion(@Body params: ReqBeanLatestAppVersion = ReqBeanLatestAppVersion()): Response<BaseResponse<AppVersionBean>>

    /** 退出登录 */
    @POST("biz-oim/user/logoutV2.do")
    suspend fun userLogoutV2(@Body params: ReqBeanLogout = ReqBeanLogout()): Response<BaseResponse<Boolean>>

    /** 更新照片地址 */
    @POST("ubr/userLogin/login/updateErcunPhotosUrl")
    suspend fun userLoginLoginUpdateErcunPhotosUrl(@Body params: ReqBeanUpdateErcunPhotosUrl = ReqBeanUpdateErcunPhotosUrl()): Response<BaseResponse<Boolean>>

    /**
     * Defaults are evaluated on each construction, so clientVersion is the installed version name
     * at call time and terminal is fixed to "Android".
     */
    data class ReqBeanLatestAppVersion(
        val appId: String = CommonConstant.APP_ID,
        val terminal: String = "Android",
        val clientVersion: String = AppUtils.getAppVersionName()
    )

    /**
     * Reads the session id stored under CURRENT_SESSION_ID when the bean is built, so the id sent
     * depends on when the caller creates the request.
     */
    data class ReqBeanLogout(val mSessionId: String = MMKVUtils.mmkv.decodeString(MMKVKey.CURRENT_SESSION_ID).nullOr(""))

    /**
     * Defaults to null, so callers must pass a URL to send one.
     */
    data class ReqBeanUpdateErcunPhotosUrl(val ercunPhotoUrl: String? = null)
}
