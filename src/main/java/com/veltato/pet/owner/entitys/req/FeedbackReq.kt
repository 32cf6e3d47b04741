/*
 * Wraps the single text content of a feedback submission.
 */
package com.veltato.pet.owner.entitys.req

data class FeedbackReq(
    var content: String
)
