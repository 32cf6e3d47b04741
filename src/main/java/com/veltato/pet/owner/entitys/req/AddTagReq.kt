/*
 * Tag request whose name and coordinates are all nullable, with no defaults.
 */
package com.veltato.pet.owner.entitys.req

data class AddTagReq(
    var name: String?,
    var lat: Double?,
    var lng: Double?
)
