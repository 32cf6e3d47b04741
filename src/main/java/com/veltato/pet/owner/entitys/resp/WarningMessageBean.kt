/*
 * A warning record that ties a device imei to a pet, a fence, a time and a distance.
 */
package com.veltato.pet.owner.entitys.resp

data class WarningMessageBean(
    var id: String,
    var imei: Long,
    var readed: Boolean,
    var pet: PetListBean,
    var warningTime: Long,
    var warningTypeCode: String,
    var fence: FenceDetailBean,
    var distance: Long
)
