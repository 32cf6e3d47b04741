/*
 * Immutable device record that Java serialization can write and read back.
 */
package com.veltato.pet.owner.entitys.resp

import java.io.Serializable

data class Device(
    val deviceTypeId: Int,
    val deviceTypeName: String,
    val id: Int,
    val imei: String
) : Serializable
