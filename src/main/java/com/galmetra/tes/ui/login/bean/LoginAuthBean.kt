package com.galmetra.tes.ui.login.bean

/**
 * <p>
 * 用户登录授权信息
 * </p>
 */
data class LoginAuthBean(
        val sessionId: String,
        val secretKey: String,
        val mode: String,
        val wxBindStatus: String? = null
)
