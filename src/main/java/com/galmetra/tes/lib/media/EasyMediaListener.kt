package com.galmetra.tes.lib.media

import com.galmetra.tes.lib.media.bean.EasyMediaException

/**
 * 监听结果
 */
interface EasyMediaListener {
    /**
     * 成功
     */
    fun onCompleted(result: String)

    /**
     * 失败
     */
    fun onFail(exception: EasyMediaException)
}
