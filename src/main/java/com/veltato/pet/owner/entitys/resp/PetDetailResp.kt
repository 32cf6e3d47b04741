/*
 * Wraps one PetListBean record in a mutable data field.
 */
package com.veltato.pet.owner.entitys.resp

data class PetDetailResp(
    var data: PetListBean
)
