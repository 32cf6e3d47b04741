/*
 * Holds the values for editing the pet with the given id.
 */
package com.veltato.pet.owner.entitys.req

/**
 * gender is nullable but has no default, so every caller must pass it, even as null.
 */
data class EditPetReq(
    var id: Long,
    var name: String,
    var neuter: Boolean,
    var weight: Float? = null,
    var use: Long? = null,
    var avatar: String? = null,
    var gender: Boolean?,
    var breedId: Long? = null,
    var birth: String? = null,
    var masterPhone: String? = null,
    var masterAddress: String? = null
)
