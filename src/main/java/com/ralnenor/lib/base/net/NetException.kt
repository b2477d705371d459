/*
 * Sorts network failures into HTTP status errors, API errors with a code, and other errors, all as
 * IOExceptions with an optional message.
 */
package com.ralnenor.lib.base.net

import java.io.IOException

sealed class NetException(override val message: String?): IOException(message) {
    data class Http(val code: Int, override val message: String? = null): NetException(message)
    data class Api(val code: Int, override val message: String? = null): NetException(message)
    data class Other(override val message: String? = null): NetException(message)
}
