package com.veltato.pet.owner.entitys.resp

/**
 * The number of unread warning messages under "data".
 */
data class UnReadResp(
    var data: Int
)
