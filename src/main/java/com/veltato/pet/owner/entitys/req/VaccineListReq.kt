/*
 * Requires petId; year, pageSize and pageNum are optional and default to null.
 */
package com.veltato.pet.owner.entitys.req

data class VaccineListReq(
    var petId: Long,
    var year: Long? = null,
    var pageSize: Long? = null,
    var pageNum: Long? = null
)
