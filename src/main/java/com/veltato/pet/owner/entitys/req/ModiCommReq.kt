/*
 * Carries an old and a new password, either of which may be null.
 */
package com.veltato.pet.owner.entitys.req

data class ModiCommReq(var oldPassword: String?,
                       var newPassword: String?)
