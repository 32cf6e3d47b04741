package com.veltato.pet.owner.entitys.resp

/**
 * True under "data" when there is something unread.
 */
data class UnReadSystemResp(
    var data: Boolean
)
