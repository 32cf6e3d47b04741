/*
 * Holds a record id, an IMEI string and an optional organization id as one value.
 */
package com.veltato.pet.owner.entitys.req

data class BindImeiReq(
    var id: Long,
    var imei: String,
    var organizationId: Long?
)
