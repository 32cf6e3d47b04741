/*
 * Holds an id and name pair; both fields stay mutable after construction.
 */
package com.veltato.pet.owner.entitys.resp

data class SpeciesBean(
    var id: Long,
    var name: String
)
