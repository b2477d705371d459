package com.galmetra.tes.ui.password.bean

/**
 * @desc   : 密码规则 bean
 */
data class PasswordRuleBean(
    // 密码必须包含的字符
    val pwdContainContent: String = "",
    // 密码最小长度
    val pwdMinLength: Int = 0
)
