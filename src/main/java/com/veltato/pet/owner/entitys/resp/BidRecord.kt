/*
 * Serializable record that bundles a pet, an organization, image string lists, state and type
 * codes, an update time and read flags.
 */
package com.veltato.pet.owner.entitys.resp

import java.io.Serializable

data class BidRecord(
    val awaitAuditYear: Int,
    val id: Int,
    val immuneImgList: List<String>,
    val immuneNum: String,
    val organization: Organization,
    val otherImgList: List<String>,
    val noPassReason: String,
    var ownerRead: Boolean,
    val pet: Pet,
    val state: Int,
    val type: Int,
    val updateTime: Long,
    val userRead: Boolean
):Serializable{
}
