/*
 * Serializable id and name record; equals, hashCode and copy come from the data class.
 */
package com.veltato.pet.owner.entitys.bean

import java.io.Serializable

data class UseBean(
    var id: Long,
    var name: String
) : Serializable
