/*
 * Defines fixed string keys for stored settings in one place, so code that reads and writes a
 * value can share one spelling; they cover language, environment, the current user's session,
 * saved login fields and consent flags.
 */
package com.ralnenor.lib.base.utils

object MMKVKey {
    const val LANGUAGE: String = "language"
    const val CURRENT_USER_CORP_CODE: String = "current_user_corp_code"
    const val CURRENT_USER_ID: String = "current_user_id"
    const val CURRENT_USER_NAME: String = "current_user_name"
    const val CURRENT_SESSION_ID: String = "current_session_id"
    const val CURRENT_SECRET_KEY: String = "current_secret_key"
    const val CURRENT_ENV: String = "current_env"
    const val LOGIN_CORP_CODE: String = "login_corp_code"
    const val LOGIN_ACCOUNT: String = "login_account"
    const val LOGIN_PASSWORD: String = "login_password"
    const val REMEMBER_PASSWORD: String = "remember_password"
    const val AUTO_LOGIN: String = "auto_login"
    const val AGREE_PRIVACY_AGREEMENT: String = "agree_privacy_agreement"
}
