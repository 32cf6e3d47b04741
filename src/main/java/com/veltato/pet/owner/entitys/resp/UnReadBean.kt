package com.veltato.pet.owner.entitys.resp

/**
 * count is the number of unread platform messages.
 */
data class UnReadBean(
    var count: Int
)
