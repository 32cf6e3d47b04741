/*
 * Not a data class: equals compares identity, not id and name.
 */
package com.veltato.pet.owner.entitys.bean

import java.io.Serializable

class DeviceType(var id: Long, var name: String) : Serializable
