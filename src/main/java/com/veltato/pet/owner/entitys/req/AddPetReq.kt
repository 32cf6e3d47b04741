/*
 * Pet request data; weight, use and avatar default to null, while every other field must be given.
 */
package com.veltato.pet.owner.entitys.req

data class AddPetReq(
    var name: String,
    var imei: String,
    var speciesId: Long,
    var breedId: Long,
    var gender: Boolean,
    var birth: Long,
    var neuter: Boolean,
    var weight: Float? = null,
    var use: Int? = null,
    var avatar: String? = null
)
