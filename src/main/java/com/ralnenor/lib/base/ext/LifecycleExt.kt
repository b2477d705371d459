/*
 * Observes LiveData for this owner's lifecycle, dropping null values before the callback.
 */
package com.ralnenor.lib.base.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LifecycleOwner.observe(liveData: LiveData<T>, observer: (T) -> Unit) {
    liveData.observe(this) {
        it?.let { v ->
            observer(v)
        }
    }
}
