/*
 * Fence entry with mutable check flag and pet list; not Serializable.
 */
package com.veltato.pet.owner.entitys.bean

data class FenceBean(var name: String, var type: Int, var check: Boolean, var petList: List<PetBean>)
