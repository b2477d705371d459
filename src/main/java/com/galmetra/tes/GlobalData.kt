package com.galmetra.tes

import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.ext.nullOr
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
            field = value
            MMKVUtils.INSTANCE.encode("current_user_corp_code", value.corpCode)
            MMKVUtils.INSTANCE.encode("current_user_id", value.userId)
            MMKVUtils.INSTANCE.encode("current_user_name", value.userName)
            LiveEventBus.get(UserInfoBean::class.java).post(value)
        }

    /**
     * 登陆企业code
     */
    var loginCorpCode: String = ""
        get() = MMKVUtils.INSTANCE.decodeString("login_corp_code").nullOr(field)
        set(value) {
            MMKVUtils.INSTANCE.encode("login_corp_code", value)
            field = value
        }

    /**
     * 登陆账号
     */
    var loginAccount: String = ""
        get() = MMKVUtils.INSTANCE.decodeString("login_account").nullOr(field)
        set(value) {
            MMKVUtils.INSTANCE.encode("login_account", value)
            field = value
        }


    /**
     * 登陆账号密码
     */
    var loginPassword: String = ""
        get() = MMKVUtils.INSTANCE.decodeString("login_password").nullOr(field)
        set(value) {
            MMKVUtils.INSTANCE.encode("login_password", value)
            field = value
        }

    /**
     * 是否记住密码
     */
    var rememberPassword: Boolean = true
        get() = MMKVUtils.INSTANCE.decodeBool("remember_password").nullOr(field)
        set(value) {
            MMKVUtils.INSTANCE.encode("remember_password", value)
            field = value
        }

    /**
     * 自动登录
     */
    var autoLogin: Boolean = false
        get() = MMKVUtils.INSTANCE.decodeBool("auto_login").nullOr(field)
        set(value) {
            MMKVUtils.INSTANCE.encode("auto_login", value)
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
        get() = MMKVUtils.INSTANCE.decodeBool("agree_privacy_agreement").nullOr(field)
        set(value) {
            MMKVUtils.INSTANCE.encode("agree_privacy_agreement", value)
            field = value
        }

    val loginMark: String = System.currentTimeMillis().toString() + "CloudStudy"
}
