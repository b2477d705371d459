/*
 * Plain stand-in for DoKit (com.didichuxing.doraemonkit): the served dokitx 3.5.0 cannot be built
 * here, its layouts need Android-SpinKit, which is not served. DoKit is an in-app developer panel
 * of many tools; this keeps the builder the app calls and shows no panel.
 */
package com.didichuxing.doraemonkit

import android.app.Application

object DoKit {

    class Builder(private val app: Application) {
        private var productId = ""
        private var upload = true

        fun productId(productId: String) = apply { this.productId = productId }

        fun disableUpload() = apply { upload = false }

        fun build() {
        }
    }
}
