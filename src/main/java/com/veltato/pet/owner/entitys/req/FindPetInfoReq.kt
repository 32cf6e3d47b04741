/*
 * Carries a pet id with photos, loseDate, phone and remarks; loseTime, latitude and longitude may
 * be null.
 */
package com.veltato.pet.owner.entitys.req

data class FindPetInfoReq(
    var petId: Long,
    var photos: List<String>,
    var loseDate: Long,
    var loseTime: Long?,
    var phone: String,
    var remarks: String,
    var latitude: Double?,
    var longitude: Double?
)
