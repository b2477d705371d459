/*
 * Wraps each MineApiService call in processApiResponse, so callers get a Results value instead of
 * the raw BaseResponse. This covers logout, the latest-version check and the portrait URL update.
 */
package com.galmetra.tes.ui.mine

import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.ext.processApiResponse
import com.ralnenor.lib.base.net.BaseResponse
import com.galmetra.tes.api.MineApiService
import com.galmetra.tes.ui.login.bean.AppVersionBean

class MineRepository(
    private val mineApiService: MineApiService
) {
    /**
     * 退出
     */
    suspend fun logout(): Results<Boolean> = processApiResponse {
        mineApiService.userLogoutV2()
    }

    /**
     * 升级检查接口
     */
    suspend fun getLatestAppVersion(): Results<AppVersionBean> = processApiResponse {
        mineApiService.mobileGetLatestAppVersion()
    }

    suspend fun updatePortrait(url: String?): Results<Boolean> = processApiResponse {
        // A null url is passed into the request bean unchanged.
        mineApiService.userLoginLoginUpdateErcunPhotosUrl(MineApiService.ReqBeanUpdateErcunPhotosUrl(url))
    }

}
