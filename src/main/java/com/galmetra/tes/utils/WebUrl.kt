/*
 * Builds the privacy-policy page URL from the current environment's base URL, the given app name
 * and the stored language.
 */
package com.galmetra.tes.utils

import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.ext.nullOr
import com.ralnenor.lib.base.utils.MMKVKey
import com.ralnenor.lib.base.utils.MMKVUtils

/**
 * web地址信息
 */
object WebUrl {

    /**
     * The local_ parameter is the MMKV LANGUAGE value, passed through nullOr with "zh_CN".
     */
    fun getPrivacyPolicyURL(appName: String) =
        "${CommonConstant.CURRENT_ENV.URL_BASE}/web-static/assets/learnMall/xmall/cloudProtocol.html?appname=${appName}&local_=${
            MMKVUtils.mmkv.decodeString(MMKVKey.LANGUAGE).nullOr("zh_CN")
        }"

}
