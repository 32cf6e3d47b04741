/*
 * Carries registration fields; verifyCodeType defaults to REGISTER unless a caller supplies
 * another value.
 */
package com.veltato.pet.owner.entitys.req

/**
 * Only password is read-only; every other field can be reassigned after construction.
 */
data class RegisterReq(
    var phone: String,
    val password: String,
    var verifyCode: String,
    var verifyCodeType: String  = "REGISTER",
    var name: String,
    var type: Int,
    var legalPerson: String?,
    var idCard: String,
    var region: List<Int>,
    var address: String?,
    var idCardImgFront: String?,
    var idCardImgBack: String?
)
