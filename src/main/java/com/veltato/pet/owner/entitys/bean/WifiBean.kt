/*
 * Pairs a network's SSID and BSSID with a circular area: a center point and a radius.
 */
package com.veltato.pet.owner.entitys.bean

data class WifiBean(
    var ssid: String,
    var bssid: String,
    var center: LatLngBean,
    var radius: Float
)
