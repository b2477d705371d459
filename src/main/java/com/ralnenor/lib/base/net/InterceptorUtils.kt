/*
 * Adds signing and identity headers to an outgoing OkHttp request. intercept reads the language,
 * session id and secret key from MMKV. It builds a sign text from the last two URL path segments
 * and the current time in milliseconds, signs it with HMAC-SHA1 and encodes the result as Base64.
 * The signature goes on the request along with the other headers. Any exception while these are
 * gathered is logged and the request is still built, keeping whatever headers were added before
 * the failure.
 */
package com.ralnenor.lib.base.net

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.StringUtils
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.ext.nullOr
import com.ralnenor.lib.base.utils.MMKVKey
import com.ralnenor.lib.base.utils.MMKVUtils

import java.nio.charset.Charset
import java.util.Date
import java.util.UUID

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import okhttp3.HttpUrl
import okhttp3.Request

import timber.log.Timber

object InterceptorUtils {

    private val userAgent by lazy {
        //使用http.agent，将其中的非ASCII可见字符转化成\uXXXX形式
        buildString {
            val httpAgent = System.getProperty("http.agent")!!
            var i = 0
            val length = httpAgent.length
            while (i < length) {
                val c = httpAgent[i]
                if (c.code > 0x1f && c.code < 0x7f) {
                    append(c)
                } else {
                    append(String.format("\\u%04x", c.code))
                }
                i++
            }
        }
    }

    fun intercept(request: Request): Request {
        val oldUrl = request.url
        val requestBuilder = request.newBuilder()
        try {
            val language = MMKVUtils.mmkv.decodeString(MMKVKey.LANGUAGE).nullOr("zh_CN")
            val sid = MMKVUtils.mmkv.decodeString(MMKVKey.CURRENT_SESSION_ID).nullOr("")
            val time = "${Date().time}"
            val signText = oldUrl.getSignText(time)
            val secretKey = MMKVUtils.mmkv.decodeString(MMKVKey.CURRENT_SECRET_KEY).nullOr("")
            val sign = doHMACSHA1Encrypt(signText, secretKey)
            val version = AppUtils.getAppVersionName()
            requestBuilder.addHeader("TBC-TRACE-ID", "Android_" + UUID.randomUUID())
                .addHeader("User-Agent", userAgent)
                .addHeader("AppId", CommonConstant.APP_ID)
                .addHeader("-local", language)
                .addHeader("-SID", sid)
                .addHeader("-TIME", time)
                .addHeader("-SIGN", sign)
                .addHeader("-version", version)
                .addHeader("deviceType", "TYPE_ANDROID")
                .addHeader("deviceId", DeviceUtils.getUniqueDeviceId())
        } catch (e: Exception) {
            Timber.tag("Interceptor").e("QueryParameter:\n$e")
        }
        return requestBuilder.build()
    }

    /**
     * With no stored secret key this returns an empty string, so -SIGN is sent empty instead of
     * the request failing.
     */
    private fun doHMACSHA1Encrypt(encryptText: String, encryptKey: String): String {
        return if (StringUtils.isEmpty(encryptKey)) {
            ""
        } else {
            val secretKey = SecretKeySpec(encryptKey.toByteArray(Charset.forName("UTF-8")), "HmacSHA1")
            val instance = Mac.getInstance("HmacSHA1")
            instance.init(secretKey)
            EncodeUtils.base64Encode2String(instance.doFinal(encryptText.toByteArray(Charset.forName("UTF-8"))))
        }
    }

    /**
     * Example: for the path /api/user/login and time 1700 this gives
     * module=user&method=login&time=1700. A single segment or a root path leaves both names empty.
     */
    private fun HttpUrl.getSignText(time: String): String {
        val paths = pathSegments
        val methodName: String
        val moduleName: String
        if (paths.size > 1) {
            methodName = paths[paths.size - 1]
            moduleName = paths[paths.size - 2]
        } else {
            methodName = ""
            moduleName = ""
        }
        return "module=$moduleName&method=$methodName&time=$time"
    }

}
