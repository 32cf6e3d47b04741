/*
 * Serializable device reference holding a numeric id and an IMEI string.
 */
package com.veltato.pet.owner.entitys.resp

import java.io.Serializable

data class MainDevice (
    var id: Long,
    var imei: String,
) : Serializable
