/*
 * Holds one warning entry: its id, imei, read flag, time and type code.
 */
package com.veltato.pet.owner.entitys.resp

data class WarnDetailBean(
    var id: String,
    var imei: String,
    var readed: Boolean,
    var warningTime: Long,
    var warningTypeCode: String
)
