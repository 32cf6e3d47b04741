/*
 * Carries a read-only list of integers in its data field.
 */
package com.veltato.pet.owner.entitys.resp

data class BusinessBidYearResp(
    val data: List<Int>
)
