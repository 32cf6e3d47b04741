/*
 * Wraps a list of TrackBean values in a data field that can be reassigned.
 */
package com.veltato.pet.owner.entitys.resp

data class PetTrackResp(
    var data: List<TrackBean>
)
