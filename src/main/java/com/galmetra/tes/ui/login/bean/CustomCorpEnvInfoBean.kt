package com.galmetra.tes.ui.login.bean

import com.google.gson.annotations.SerializedName

/**
 * <p>
 * 自定义企业码环境配置信息
 * </p>
 *
 *
 */
data class CustomCorpEnvInfoBean(
        @SerializedName("corpcode") val corpCode: String,
        val domainName: String?,
        val appKey: String?,
        val appSecret: String?
)
