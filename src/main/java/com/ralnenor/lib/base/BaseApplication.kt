package com.ralnenor.lib.base

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.ralnenor.lib.base.di.retrofitDIModule
import com.tencent.mmkv.MMKV
import org.kodein.di.DI
import org.kodein.di.DIAware
import timber.log.Timber

/**
 * The application's DI holds the network bindings; subclasses extend it with their own.
 */
open class BaseApplication : Application(), DIAware {

    override val di: DI = DI.lazy {
        import(retrofitDIModule)
    }

    override fun onCreate() {
        super.onCreate()
        // Read at once by the first screens: ResUtils and the utils need the app, MMKVUtils the store.
        Utils.init(this)
        MMKV.initialize(this)
        Timber.plant(Timber.DebugTree())
    }
}
