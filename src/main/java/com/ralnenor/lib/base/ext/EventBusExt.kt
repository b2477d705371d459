/*
 * Wraps LiveEventBus so that each event type gets its own channel, keyed by its class; posts are
 * sent at once or after a delay, and observers are bound to a LifecycleOwner.
 */
package com.ralnenor.lib.base.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.LiveEvent

inline fun <reified T : LiveEvent> postEvent(value: T) {
    LiveEventBus.get<T>(T::class.java).post(value)
}

inline fun <reified T : LiveEvent> postEventDelay(value: T, delay: Long = 1200) {
    LiveEventBus.get<T>(T::class.java).postDelay(value, delay)
}

/**
 * Sticky observing also delivers the last value posted before subscribing.
 */
inline fun <reified T : LiveEvent> LifecycleOwner.observeStickyEvent(noinline observer: (T) -> Unit) {
    LiveEventBus.get<T>(T::class.java).observeSticky(this) {
        observer(it)
    }
}

inline fun <reified T : LiveEvent> LifecycleOwner.observeEvent(noinline observer: (T) -> Unit) {
    LiveEventBus.get<T>(T::class.java).observe(this, Observer {
        observer(it)
    })
}
