/*
 * Holds one pet's avatar, birth, breed, id, device, name and use, and is Serializable for Java
 * serialization.
 */
package com.veltato.pet.owner.entitys.resp

import com.veltato.pet.owner.entitys.bean.UseBean

import java.io.Serializable

data class Pet(
    val avatar: String,
    val birth: Long,
    val breed: Breed,
    val id: Int,
    val device: Device,
    val name: String,
    val use: UseBean
) : Serializable
