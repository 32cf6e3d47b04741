/*
 * Pairs a tag id with the new name to give it.
 */
package com.veltato.pet.owner.entitys.req

data class EditTagReq(
    var id: Long,
    var name: String
)
