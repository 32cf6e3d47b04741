/*
 * A named map tag with its id and latitude and longitude.
 */
package com.veltato.pet.owner.entitys.resp

data class TagBean(
    var id: Long,
    var name: String,
    var lat: Double,
    var lng: Double
)
