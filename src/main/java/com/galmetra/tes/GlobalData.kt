/*
 * Holds the signed-in user and the login preferences as one process-wide object, and backs most of
 * them with MMKV so they survive restarts. Each persisted property's setter writes to MMKV and
 * then to its backing field. Its getter reads MMKV first and passes the stored value through
 * nullOr with the field. Setting userInfo also stores three of its fields and broadcasts the new
 * value over LiveEventBus.
 */
package com.galmetra.tes

import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.ext.nullOr
import com.ralnenor.lib.base.utils.MMKVKey
import com.ralnenor.lib.base.utils.MMKVUtils
import com.galmetra.tes.ui.login.bean.UserInfoBean

/**
 * @description 自定义单例实现
 */
object GlobalData {

    /**
     * 用户信息
     */
    var userInfo: UserInfoBean = UserInfoBean.empty()
        set(value) {
            // The field is assigned before the MMKV writes and the post, so an observer that reads
            // userInfo back gets the new value.
            field = value
            MMKVUtils.mmkv.encode(MMKVKey.CURRENT_USER_CORP_CODE, value.corpCode)
            MMKVUtils.mmkv.encode(MMKVKey.CURRENT_USER_ID, value.userId)
            MMKVUtils.mmkv.encode(MMKVKey.CURRENT_USER_NAME, value.userName)
            LiveEventBus.get(UserInfoBean::class.java).post(value)
        }

    /**
     * 登陆企业code
     */
    var loginCorpCode: String = ""
        get() = MMKVUtils.mmkv.decodeString(MMKVKey.LOGIN_CORP_CODE).nullOr(field)
        set(value) {
            // The value goes to MMKV before the field, and the getter reads MMKV first, so the
            // stored value is what later callers see.
            MMKVUtils.mmkv.encode(MMKVKey.LOGIN_CORP_CODE, value)
            field = value
        }

    /**
     * 登陆账号
     */
    var loginAccount: String = ""
        get() = MMKVUtils.mmkv.decodeString(MMKVKey.LOGIN_ACCOUNT).nullOr(field)
        set(value) {
            MMKVUtils.mmkv.encode(MMKVKey.LOGIN_ACCOUNT, value)
            field = value
        }


    /**
     * 登陆账号密码
     */
    var loginPassword: String = ""
        get() = MMKVUtils.mmkv.decodeString(MMKVKey.LOGIN_PASSWORD).nullOr(field)
        set(value) {
            MMKVUtils.mmkv.encode(MMKVKey.LOGIN_PASSWORD, value)
            field = value
        }

    /**
     * 是否记住密码
     */
    var rememberPassword: Boolean = true
        get() = MMKVUtils.mmkv.decodeBool(MMKVKey.REMEMBER_PASSWORD).nullOr(field)
        set(value) {
            MMKVUtils.mmkv.encode(MMKVKey.REMEMBER_PASSWORD, value)
            field = value
        }

    /**
     * 自动登录
     */
    var autoLogin: Boolean = false
        get() = MMKVUtils.mmkv.decodeBool(MMKVKey.AUTO_LOGIN).nullOr(field)
        set(value) {
            MMKVUtils.mmkv.encode(MMKVKey.AUTO_LOGIN, value)
            field = value
        }

    /**
     * 是否是APP被杀死后正常启动，正常启动 false，被杀死后启动 true
     */
    var appRelaunch = false

    /**
     * 是否已同意隐私协议
     */
    var agreePrivacyAgreement: Boolean = false
        get() = MMKVUtils.mmkv.decodeBool(MMKVKey.AGREE_PRIVACY_AGREEMENT).nullOr(field)
        set(value) {
            MMKVUtils.mmkv.encode(MMKVKey.AGREE_PRIVACY_AGREEMENT, value)
            field = value
        }

    /**
     * Computed once, when GlobalData is first touched, from the current time in milliseconds plus
     * a fixed suffix: 12345 gives "12345CloudStudy". It is not persisted, so each process gets a
     * new mark.
     */
    val loginMark: String = System.currentTimeMillis().toString() + "CloudStudy"
}
