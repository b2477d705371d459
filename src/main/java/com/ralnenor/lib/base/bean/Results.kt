/*
 * Represents an outcome as Success with data and an optional message, or Failure with a
 * NetException; Captcha is a Failure that also holds an optional verify code.
 */
package com.ralnenor.lib.base.bean

import com.ralnenor.lib.base.net.NetException

sealed class Results<out T> {

    companion object {

        fun <T> success(result: T, msg: String? = null): Results<T> {
            return Results.Success(result, msg)
        }

        fun <T> failure(error: NetException): Results<T> {
            return Results.Failure(error)
        }

        fun <T> failureWithCaptcha(error: NetException, verifyCode: String? = null): Results<T> {
            return Results.Failure.Captcha(error, verifyCode)
        }
    }

    data class Success<out T>(val data: T, val msg: String? = null) : Results<T>()

    /**
     * Extending Results<Nothing>, with T covariant, lets one Failure stand in for any Results<T>.
     */
    open class Failure(open val error: NetException) : Results<Nothing>() {

        data class Captcha(override val error: NetException, val verifyCode: String? = null) : Failure(error)
    }
}
