/*
 * Stand-in for com.ihsanbal.logging (not served): the builder the app calls, handing on to OkHttp's
 * HttpLoggingInterceptor at the same level; request and response lines carry their tags.
 */
package com.ihsanbal.logging

import okhttp3.Interceptor
import okhttp3.internal.platform.Platform
import okhttp3.logging.HttpLoggingInterceptor

enum class Level { NONE, BASIC, HEADERS, BODY }

class LoggingInterceptor private constructor() {

    class Builder {
        private var level = Level.BASIC
        private var type = Platform.INFO
        private var requestTag = "Request"
        private var responseTag = "Response"

        fun setLevel(level: Level) = apply { this.level = level }

        fun log(type: Int) = apply { this.type = type }

        fun request(tag: String) = apply { requestTag = tag }

        fun response(tag: String) = apply { responseTag = tag }

        fun build(): Interceptor = HttpLoggingInterceptor { message ->
            Platform.get().log("${if (message.startsWith("<--")) responseTag else requestTag}: $message", type)
        }.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name))
    }
}
