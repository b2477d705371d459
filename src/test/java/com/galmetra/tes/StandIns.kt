package com.galmetra.tes

import com.blankj.utilcode.util.GsonUtils
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.ext.OssConfig
import com.ralnenor.lib.base.utils.MMKVKey
import com.ralnenor.lib.base.utils.MMKVUtils
import org.robolectric.RuntimeEnvironment
import stubserver.StubOss
import stubserver.StubServer

/**
 * Starts the stand-ins for the backend and the object storage and points the app at them through
 * its own settings (current_env, the OSS endpoint); then the app starts again, reading them as a
 * start with those settings does.
 */
object StandIns {
    val oss: StubOss get() = running!!.second

    private var running: Pair<StubServer, StubOss>? = null

    val server: StubServer get() = running!!.first

    fun start() {
        running?.let { (server, oss) -> server.stop(); oss.stop() }
        val oss = StubOss()
        val server = StubServer(oss)
        running = server to oss
        OssConfig.endpoint = oss.endpoint
        MMKVUtils.mmkv.encode(MMKVKey.CURRENT_ENV, GsonUtils.toJson(CommonConstant.Environment("本机替身", server.baseUrl)))
        RuntimeEnvironment.getApplication().onCreate()
    }
}
