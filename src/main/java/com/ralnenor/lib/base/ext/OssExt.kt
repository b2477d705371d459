/*
 * Uploads a local file to an Aliyun OSS bucket and reports a URL for it. OssConfig holds the
 * endpoint, bucket and key pair, which each upload reads afresh, so a change affects later uploads
 * only. ossUploadFile builds a new client for each call, names the object from pathTag, the
 * current milliseconds and the file name, and sends it asynchronously.
 */
package com.ralnenor.lib.base.ext

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * 对象存储：上传的地址与空间，运行和测试时指向本机
 */
object OssConfig {
    var endpoint = "https://oss-cn-hangzhou.aliyuncs.com"
    var bucket = "tes-learning"
    var accessKeyId = "YOUR_OSS_ACCESS_KEY_ID"
    var accessKeySecret = "YOUR_OSS_ACCESS_KEY_SECRET"
}

/**
 * Uploads the file at path under pathTag/ and reports the object's URL, or false and null on
 * failure. Both listeners are called off the main thread; progress is in bytes sent of the total.
 */
fun ossUploadFile(
    path: String,
    pathTag: String,
    uploadListener: (success: Boolean, url: String?) -> Unit,
    progressListener: ((current: Long, total: Long) -> Unit)? = null
) {
    val oss = OSSClient(Utils.getApp(), OssConfig.endpoint, OSSPlainTextAKSKCredentialProvider(OssConfig.accessKeyId, OssConfig.accessKeySecret))
    // For path /cache/a.jpg, pathTag faceCompare and time 123, the key is faceCompare/123_a.jpg.
    val objectKey = "$pathTag/${System.currentTimeMillis()}_${File(path).name}"
    val request = PutObjectRequest(OssConfig.bucket, objectKey, path)
    // The OSS request passes itself as the first argument, and it is dropped here.
    request.setProgressCallback { _, current, total -> progressListener?.invoke(current, total) }
    oss.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
        override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
            // The URL is built from the same bucket and objectKey as this upload.
            uploadListener(true, oss.presignPublicObjectURL(OssConfig.bucket, objectKey))
        }

        override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
            // Client and service exceptions are not passed on, so callers learn of a failure only
            // through false and null.
            uploadListener(false, null)
        }
    })
}
