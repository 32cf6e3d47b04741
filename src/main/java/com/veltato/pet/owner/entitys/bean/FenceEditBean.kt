/*
 * Holds a new map marker, the optional old marker, an optional coordinate and an update time.
 */
package com.veltato.pet.owner.entitys.bean

import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.base.IBaseMarker

data class FenceEditBean(
    var newMarker: IBaseMarker,
    var oldMarker: IBaseMarker?,
    var mLatLng: JMLatLng?,
    var updateTime: Long
)
