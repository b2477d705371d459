package com.ralnenor.lib.base.ext

import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.net.BaseResponse
import com.ralnenor.lib.base.net.NetException
import retrofit2.Response
import java.io.IOException

/**
 * Code 1001 is a success. Any other code is an Api failure, a Captcha failure when the body carries
 * a verifyCode. A non-2xx status is an Http failure, and a call that throws is an Other failure.
 */
suspend fun <T> processApiResponse(call: suspend () -> Response<BaseResponse<T>>): Results<T> = try {
    val response = call()
    val body = response.body()
    when {
        !response.isSuccessful || body == null -> Results.failure(NetException.Http(response.code(), response.message()))
        body.isSuccessful() -> Results.success(body.data, body.msg)
        body.verifyCode != null -> Results.failureWithCaptcha(NetException.Api(body.code, body.msg), body.verifyCode)
        else -> Results.failure(NetException.Api(body.code, body.msg))
    }
} catch (e: IOException) {
    Results.failure(e as? NetException ?: NetException.Other(e.message))
}
