package com.galmetra.tes.ui.course.bean

/**
 * description ：防挂机验证配置
 */
data class AntiOnHookConfigBean(
    val bizCode: String,
    //过期时间
    val expiresTime: Long,
    //验证码图片路径
    val verificationImagePath: String? = null
)
