/*
 * Every field is nullable and defaults to null, so any subset can be set; only id is fixed at
 * construction.
 */
package com.veltato.pet.owner.entitys.req

data class CommReq(
    val id: Long? = null,
    var pageNum: Int? = null,
    var pageSize: Int? = null,
    var enabled: Boolean? = null,
    var imei: String? = null
)
