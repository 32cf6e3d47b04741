/*
 * Serializable position record; latitude and longitude may be null, so both need checking before
 * building a coordinate.
 */
package com.veltato.pet.owner.entitys.bean

import java.io.Serializable

data class LocationBean(
    var latitude: Double?,
    var longitude: Double?,
    var direction: Int,
    var time: Long,
    var posType: String,
    var gpsInfo: Int,
    var gpsSpeed: Double
) : Serializable
