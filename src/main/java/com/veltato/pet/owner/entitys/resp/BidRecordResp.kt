/*
 * Pairs a list of BidRecord items with a Page value; unlike BidRecord, it does not implement
 * Serializable.
 */
package com.veltato.pet.owner.entitys.resp

data class BidRecordResp(
    val data: List<BidRecord>,
    val page: Page
) {
}
