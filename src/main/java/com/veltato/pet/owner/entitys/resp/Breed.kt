/*
 * Serializable id and name pair, so it can go through Java object serialization along with the
 * records that use it.
 */
package com.veltato.pet.owner.entitys.resp

import java.io.Serializable

data class Breed(
    val id: Int,
    val name: String
):Serializable {
}
