/*
 * Serializable battery reading that DeviceBean embeds alongside the device's location.
 */
package com.veltato.pet.owner.entitys.bean

import java.io.Serializable

data class BatteryBean(var electric: Int, var voltage: Float, var time: Long) : Serializable
