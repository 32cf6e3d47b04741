/*
 * Serializable id and name pair for an organization record.
 */
package com.veltato.pet.owner.entitys.resp

import java.io.Serializable

data class Organization(
    val id: Int,
    val name: String
) : Serializable
