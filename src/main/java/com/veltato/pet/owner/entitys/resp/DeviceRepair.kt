/*
 * Serializable record built around a Device; ownerRead is its only field that can be reassigned.
 */
package com.veltato.pet.owner.entitys.resp

import java.io.Serializable

data class DeviceRepair(
    val device: Device,
    val id: Int,
    val logList: List<Log>,
    var ownerRead: Boolean,
    val remark: String,
    val repairUser: RepairUser,
    val state: Int,
    val updateTime: Long
) : Serializable
