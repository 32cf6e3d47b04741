/*
 * Response wrapper whose data field carries a single MainPet record.
 */
package com.veltato.pet.owner.entitys.resp

data class MainPetBeanResp(
    var data: MainPet
)
