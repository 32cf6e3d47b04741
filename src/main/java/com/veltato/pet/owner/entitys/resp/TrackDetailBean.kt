/*
 * Bundles a pet's id, name and avatar with the location, battery and device data returned with it.
 */
package com.veltato.pet.owner.entitys.resp

import com.veltato.pet.owner.entitys.bean.BatteryBean
import com.veltato.pet.owner.entitys.bean.DeviceBean
import com.veltato.pet.owner.entitys.bean.LocationBean

data class TrackDetailBean(
    var pet: TrackPet,
    var location: LocationBean,
    var battery: BatteryBean,
    var device: DeviceBean
) {
    /**
     * avatar can be null.
     */
    data class TrackPet(var id: Long, var name: String, var avatar: String?)
}
