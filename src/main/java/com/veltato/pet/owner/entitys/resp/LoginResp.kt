/*
 * Login result: a token string plus its expiry, held as text.
 */
package com.veltato.pet.owner.entitys.resp

data class LoginResp(
    var token: String,
    var expireIn: String
)
