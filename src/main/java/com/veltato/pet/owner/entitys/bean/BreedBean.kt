/*
 * Serializable id-and-name pair; as a data class, equality compares both fields.
 */
package com.veltato.pet.owner.entitys.bean

import java.io.Serializable

data class BreedBean(var id: Long, var name: String) : Serializable
