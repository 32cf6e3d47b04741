/*
 * All four fields default to null, so callers can set any subset of them.
 */
package com.veltato.pet.owner.entitys.req

data class PetReq(
    var id: Long?=null, var state: Int?=null,var keywords: String?=null,var stateArray: List<Int>?=null
)
