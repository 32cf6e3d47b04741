/*
 * Serializable device record; Java serialization also needs every nested type, including
 * LocationBean, to be Serializable.
 */
package com.veltato.pet.owner.entitys.bean

import java.io.Serializable

data class DeviceBean(
    var imei: String,
    var id: Long,
    var iccid: String,
    var battery: BatteryBean,
    var location: LocationBean,
    var deviceTypeId: Int,
    var type: DeviceType
) : Serializable
