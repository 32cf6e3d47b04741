/*
 * Wraps a list of Vaccine records under a single data field.
 */
package com.veltato.pet.owner.entitys.resp

data class VaccineListResp(
    val data: List<Vaccine>
)
