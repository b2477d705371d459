/*
 * Builds the HTTP stack as a Kodein module: a shared OkHttpClient sends every call through four
 * named interceptors, and Retrofit instances sit on top of it with a Gson converter and the
 * current environment's base URL. Each request first fails fast when offline, then has its request
 * rewritten by InterceptorUtils, then a 403 reply raises an app-wide unauthorized event, and
 * finally the exchange is logged.
 */
package com.ralnenor.lib.base.di

import com.blankj.utilcode.util.NetworkUtils
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.ext.LibEvent
import com.ralnenor.lib.base.net.InterceptorUtils
import com.ralnenor.lib.base.net.NetException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

private const val RETROFIT_DI_MODULE_TAG = "retrofit_di_module_tag"

val retrofitDIModule = DI.Module(RETROFIT_DI_MODULE_TAG) {
    bind<Converter.Factory>() with singleton {
        GsonConverterFactory.create()
    }
    // A provider builds a new Retrofit on every lookup, but each one reuses the singleton client
    // and converter.
    bind<Retrofit>() with provider {
        Retrofit.Builder()
            .baseUrl(CommonConstant.CURRENT_ENV.URL_BASE)
            .client(instance())
            .addConverterFactory(instance<Converter.Factory>())
            .build()
    }

    bind<Interceptor>("NetworkCheckInterceptor") with singleton {
        // Throws before proceeding, so while disconnected no later interceptor or network call
        // runs.
        Interceptor { chain ->
            if (!NetworkUtils.isConnected()) throw NetException.Other("网络链接不可用")
            chain.proceed(chain.request())
        }
    }
    bind<Interceptor>("QueryParameterInterceptor") with singleton {
        Interceptor { chain ->
            chain.proceed(InterceptorUtils.intercept(chain.request()))
        }
    }
    bind<Interceptor>("UserOfflineInterceptor") with singleton {
        Interceptor { chain ->
            val proceed = chain.proceed(chain.request())
            // Only posts the event; the 403 response is still returned to the caller unchanged.
            if (proceed.code == 403) {
                LiveEventBus.get(LibEvent.UserUnauthorized::class.java)
                    .post(LibEvent.UserUnauthorized)
            }
            proceed
        }
    }
    bind<Interceptor>("LoggingInterceptor") with singleton {
        LoggingInterceptor.Builder()
            .setLevel(Level.BASIC)
            .log(Platform.INFO)
            .request("Http-Request")
            .response("Http-Response")
            .build()
    }
    bind<OkHttpClient>() with singleton {
        // Interceptors run in the order they are added, so logging sees the request after
        // InterceptorUtils has rewritten it.
        OkHttpClient.Builder()
            .addInterceptor(instance<Interceptor>("NetworkCheckInterceptor"))
            .addInterceptor(instance<Interceptor>("QueryParameterInterceptor"))
            .addInterceptor(instance<Interceptor>("UserOfflineInterceptor"))
            .addInterceptor(instance<Interceptor>("LoggingInterceptor"))
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
