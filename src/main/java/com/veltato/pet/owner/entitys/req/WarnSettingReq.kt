/*
 * Wraps one nullable list of warning type codes; it has no default, so a value or null must be
 * passed.
 */
package com.veltato.pet.owner.entitys.req

data class WarnSettingReq(
    var warningTypeCodeList: ArrayList<String>?,
)
