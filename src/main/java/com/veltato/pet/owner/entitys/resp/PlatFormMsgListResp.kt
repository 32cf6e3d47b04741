/*
 * Pairs a read-only list of PlatFormBean records with one Page value.
 */
package com.veltato.pet.owner.entitys.resp

data class PlatFormMsgListResp (
    val data: List<PlatFormBean>,
    val page: Page
)
