/*
 * One row of a fence list, with enabled state and attached pets.
 */
package com.veltato.pet.owner.entitys.resp

import com.veltato.pet.owner.entitys.bean.PetBean

data class FenceListBean(
    var id: Long,
    var name: String,
    var type: Int,
    var enabled: Boolean,
    var pets: ArrayList<PetBean>
)
