/*
 * Plain pet record pairing id, name and avatar with a DeviceBean.
 */
package com.veltato.pet.owner.entitys.resp

import com.veltato.pet.owner.entitys.bean.DeviceBean

data class MapPetBean(
    var id: Long,
    var name: String,
    var avatar: String,
    var device: DeviceBean
)
