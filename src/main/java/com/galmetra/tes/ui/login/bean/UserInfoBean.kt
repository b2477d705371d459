/*
 * Carries a user's profile and can be posted as a LiveEventBus event, since it implements
 * LiveEvent; each field has a default, so construction needs no arguments.
 */
package com.galmetra.tes.ui.login.bean

import com.jeremyliao.liveeventbus.core.LiveEvent

/**
 * <p>
 * 用户信息
 * </p>
 *
 */
data class UserInfoBean(
        val userId: String = "",
        val loginName: String = "",
        val userName: String = "",
        val faceUrl: String? = "",
        val corpCode: String = "",
        val employeeCode: String = "",
        val organizeName: String = "",
        val email: String = "",
        val mobile: String = "",
        val adminRole: Boolean = false,
        val remark: String = "",
        val customClgBgUrl: String? = null,
        val idCard: String? = null,
        val idCardType: Int? = null,
        var ercunPhotoUrl: String? = null
) : LiveEvent {
    companion object {
        /**
         * Returns a new instance on each call, with empty strings, null optional fields and
         * adminRole false.
         */
        fun empty() = UserInfoBean()
    }
}
