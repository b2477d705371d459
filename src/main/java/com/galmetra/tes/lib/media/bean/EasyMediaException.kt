/*
 * Error passed to EasyMediaListener.onFail, optionally wrapping a cause.
 */
package com.galmetra.tes.lib.media.bean

/**
 * 异常
 */
class EasyMediaException : RuntimeException {

    constructor(message: String) : super(message)

    constructor(message: String, cause: Throwable) : super(message, cause)

}
