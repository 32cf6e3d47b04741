/*
 * Holds a pet id plus page size and page number, all nullable and null by default, so it can be
 * built with no arguments.
 */
package com.veltato.pet.owner.entitys.req

data class WarnDetailReq(
    var petId: Long? = null,
    var pageSize: Long? = null,
    var pageNum: Long? = null,
)
