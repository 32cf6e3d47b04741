/*
 * Wraps a single species id as a request value that can be changed after construction.
 */
package com.veltato.pet.owner.entitys.req

data class BreedReq(
    var speciesId: Long
)
