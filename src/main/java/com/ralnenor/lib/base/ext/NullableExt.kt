/*
 * Returns the receiver, or value when the receiver is null.
 */
package com.ralnenor.lib.base.ext

/**
 * Nullable 相关
 */
fun <T> T?.nullOr(value: T): T {
    return this ?: value
}
