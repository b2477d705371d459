/*
 * Thin wrappers that send a message to Timber at a fixed priority, with log and logD both logging
 * at debug level. The tag applies only to that one call, and the message lambda is invoked on
 * every call.
 */
package com.ralnenor.lib.base.ext

import timber.log.Timber

/**
 * 日志
 */
fun log(tag: String? = null, msg: () -> String) = Timber.tag(tag).d(msg())

fun logV(tag: String? = null, msg: () -> String) = Timber.tag(tag).v(msg())

fun logD(tag: String? = null, msg: () -> String) = Timber.tag(tag).d(msg())

fun logI(tag: String? = null, msg: () -> String) = Timber.tag(tag).i(msg())

fun logW(tag: String? = null, msg: () -> String) = Timber.tag(tag).w(msg())

fun logE(tag: String? = null, msg: () -> String) = Timber.tag(tag).e(msg())

fun logWtf(tag: String? = null, msg: () -> String) = Timber.tag(tag).wtf(msg())
