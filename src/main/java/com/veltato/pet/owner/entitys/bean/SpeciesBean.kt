/*
 * Serializable id and name pair, so instances can pass through Java serialization.
 */
package com.veltato.pet.owner.entitys.bean

import java.io.Serializable

data class SpeciesBean(
    var id: Long,
    var name: String
) : Serializable
