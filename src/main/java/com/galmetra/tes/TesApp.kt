/*
 * Sets up the application process: it keeps the instance for global access, restores a saved
 * environment from MMKV, configures LiveEventBus and starts DoKit.
 */
package com.galmetra.tes

import com.blankj.utilcode.util.GsonUtils
import com.didichuxing.doraemonkit.DoKit
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.BaseApplication
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.utils.MMKVKey
import com.ralnenor.lib.base.utils.MMKVUtils
import org.kodein.di.DI

class TesApp : BaseApplication() {

    companion object {
        lateinit var INSTANCE: TesApp
    }

    override val di: DI = DI.lazy {
        extend(super.di)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned right after super.onCreate(). Because INSTANCE is lateinit, reading it before
        // this point throws.
        INSTANCE = this

        // The saved environment is stored as JSON. A missing or blank value leaves
        // CommonConstant.CURRENT_ENV unchanged.
        MMKVUtils.mmkv.decodeString(MMKVKey.CURRENT_ENV)
            ?.takeIf { it.isNotBlank() }
            ?.let {
                CommonConstant.CURRENT_ENV = GsonUtils.fromJson(it, CommonConstant.Environment::class.java)
            }

        LiveEventBus.config()
            .lifecycleObserverAlwaysActive(true)
            .autoClear(true)

        initDoKit()
    }

    private fun initDoKit() {
        DoKit.Builder(this)
            .productId("YOUR_DOKIT_PRODUCT_ID")
            .disableUpload()
            .build()
    }
}
