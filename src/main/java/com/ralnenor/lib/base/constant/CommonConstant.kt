/*
 * Holds the app id and the selected server environment, each environment being a display name plus
 * a base URL.
 */
package com.ralnenor.lib.base.constant

object CommonConstant {

    const val APP_ID = "EasyLearn"

    /**
     * This is mutable and defaults to release(); each factory call returns a new Environment
     * instance.
     */
    var CURRENT_ENV = Environment.release()

    class Environment(var NAME: String, var URL_BASE: String) {
        companion object {

            /**
             * 公网环境
             */
            fun release() = Environment("公网环境", "https://v4.learning-host.example/")

            /**
             * 预生产环境
             */
            fun pre() = Environment("预发环境", "https://yufa.learning-host.example/")

            /**
             * 云环境
             */
            fun cloud() = Environment("云环境", "https://cloud.learning-host.example/")
        }
    }
}
