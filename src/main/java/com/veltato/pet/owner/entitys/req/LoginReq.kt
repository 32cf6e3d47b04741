/*
 * Holds a username and password pair, both required and non-null.
 */
package com.veltato.pet.owner.entitys.req

data class LoginReq(var username: String, var password: String)
