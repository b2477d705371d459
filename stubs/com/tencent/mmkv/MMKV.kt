/*
 * Stand-in for com.tencent.mmkv.MMKV: the served MMKV needs its native library, which runs on
 * Android devices only. Each MMKV id is a SharedPreferences file of the running application, holding
 * the values under the same keys, with the calls the app makes.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val mmapID: String) {

    private val preferences: SharedPreferences
        get() = appContext.getSharedPreferences(mmapID, Context.MODE_PRIVATE)

    fun encode(key: String, value: String?): Boolean = preferences.edit().putString(key, value).commit()

    fun encode(key: String, value: Boolean): Boolean = preferences.edit().putBoolean(key, value).commit()

    fun decodeString(key: String): String? = preferences.getString(key, null)

    fun decodeBool(key: String): Boolean = preferences.getBoolean(key, false)

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun initialize(context: Context): String {
            appContext = context.applicationContext
            return appContext.filesDir.path + "/mmkv"
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV? = MMKV(mmapID)
    }
}
