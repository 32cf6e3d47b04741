/*
 * Pairs a phone number with a type string in one request.
 */
package com.veltato.pet.owner.entitys.req

data class SendverifyCodeReq(var phone: String, var type: String)
