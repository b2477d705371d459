/*
 * Supplies one MMKV instance with a fixed ID, created on first access to mmkv through a lazy
 * Kodein singleton binding.
 */
package com.ralnenor.lib.base.utils

import com.tencent.mmkv.MMKV
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

object MMKVUtils : DIAware {

    override val di: DI = DI.lazy {
        bind { singleton { MMKV.mmkvWithID("TES")!! } }
    }

    @JvmStatic
    val mmkv by instance<MMKV>()
}
