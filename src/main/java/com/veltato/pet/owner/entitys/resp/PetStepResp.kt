/*
 * Wraps a list of Step values in a single read-only data field.
 */
package com.veltato.pet.owner.entitys.resp

data class PetStepResp(
    val data: List<Step>
)
