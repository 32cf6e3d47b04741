/*
 * Response wrapper whose data field holds a list of MapPetBean entries.
 */
package com.veltato.pet.owner.entitys.resp

import java.util.ArrayList

data class MapPetResp(
    var data: ArrayList<MapPetBean>
)
