/*
 * Holds an immutable, Serializable id, name and phone triple.
 */
package com.veltato.pet.owner.entitys.resp

import java.io.Serializable

data class RepairUser (
        val id: Int,
        val name: String,
        val phone: String
) : Serializable
