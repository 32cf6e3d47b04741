/*
 * toJMlatLng converts only the center to JMLatLng; the radius is not carried over.
 */
package com.veltato.pet.owner.entitys.bean

import com.fennovel.map.sdk.JMLatLng

data class CircleBean(
    var center: LatLngBean,
    var radius: Float
) {
    fun toJMlatLng(): JMLatLng = JMLatLng(center.lat, center.lng)
}
