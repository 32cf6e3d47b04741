/*
 * Holds one vaccine record; its description and both inject dates may be null.
 */
package com.veltato.pet.owner.entitys.resp

data class Vaccine(
    val description: String?,
    val injectDate: Long?,
    val name: String,
    val nextInjectDate: Long?,
    val opeName: String,
    val opeOrgName: String
)
