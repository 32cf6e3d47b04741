/*
 * Groups a phone number, a verification code and a type, all required non-null strings.
 */
package com.veltato.pet.owner.entitys.req

data class CheckVerifyCodeReq(
    var phone: String,
    var verifyCode: String,
    var type: String
)
