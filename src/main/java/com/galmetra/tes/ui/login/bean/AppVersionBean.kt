/*
 * Holds app version details; every field has a default, so an instance can be built from partial
 * data.
 */
package com.galmetra.tes.ui.login.bean

import com.blankj.utilcode.util.AppUtils

data class AppVersionBean(
        var url: String = "",
        var title: String = "",
        var version: String = "",
        var content: String = "",
        var forceUpgrade: Boolean = false,
        var releaseNotes: String = ""
) {
    companion object {
        /**
         * Filled once, on first use, with the installed app's version name from AppUtils; all
         * other fields keep their defaults.
         */
        val currentVersion = AppVersionBean(version = AppUtils.getAppVersionName())
    }
}
