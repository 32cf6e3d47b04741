/*
 * Pairs a required IMEI with a remark that may be null but has no default.
 */
package com.veltato.pet.owner.entitys.req

data class DeviceRepairReq(
    val imei: String,
    val remark: String?
)
