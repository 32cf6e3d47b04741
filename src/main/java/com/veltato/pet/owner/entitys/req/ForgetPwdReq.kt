package com.veltato.pet.owner.entitys.req

/**
 * 忘记密码模型
 */
data class ForgetPwdReq(
    var phone: String,
    var verifyCode: String,
    var password: String,
    var userId: Long?=null
)
