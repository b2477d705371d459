/*
 * Wraps a server reply whose payload is read from the bizResult field; only code 1001 counts as
 * success.
 */
package com.ralnenor.lib.base.net

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BaseResponse<T>(val code: Int, val msg: String, val verifyCode: String?, @SerializedName("bizResult") val data: T): Serializable {
    fun isSuccessful() = code == 1001
}
