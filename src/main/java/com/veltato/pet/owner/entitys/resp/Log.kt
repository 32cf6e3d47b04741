/*
 * Serializable pair of an integer state and a Long time value.
 */
package com.veltato.pet.owner.entitys.resp

import java.io.Serializable

data class Log(
    val state: Int,
    val time: Long,
) : Serializable
