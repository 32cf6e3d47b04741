/*
 * Holds deviceId, petId and type; description is optional and defaults to null.
 */
package com.veltato.pet.owner.entitys.req

data class UnbindApplyReq(
    var deviceId: Long,
    var petId: Long,
    var type: Int,
    var description: String? = null
)
