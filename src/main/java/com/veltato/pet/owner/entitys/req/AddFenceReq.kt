/*
 * Fence request data; id defaults to null when it is not passed in.
 */
package com.veltato.pet.owner.entitys.req

import java.util.ArrayList

data class AddFenceReq(
    var name: String,
    var type: Int,
    var layout: String,
    var petIds: ArrayList<Long>,
    var id: Long? = null
)
