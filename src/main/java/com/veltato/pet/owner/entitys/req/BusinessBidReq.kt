/*
 * Holds a pet, an organization and a type, which are all required; every other field defaults to
 * null, so callers may leave them out.
 */
package com.veltato.pet.owner.entitys.req

data class BusinessBidReq(
    val petId: Long,
    val organizationId: Int,
    val type: Int,
    val immuneNum: String? = null,
    val awaitAuditYear: Int? = null,
    val immuneImgList: List<String>? = null,
    val otherImgList: List<String>? = null,
    val id: Int? = null
)
