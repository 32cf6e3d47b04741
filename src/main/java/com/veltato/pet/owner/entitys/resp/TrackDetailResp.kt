package com.veltato.pet.owner.entitys.resp

/**
 * Holds the pet's latest position, battery and device under "data".
 */
data class TrackDetailResp(
    var data: TrackDetailBean
)
