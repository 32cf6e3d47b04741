/*
 * Pairs a warning type code and name with a checked flag that can be changed in place.
 */
package com.veltato.pet.owner.entitys.resp

data class WarnSettingBean(
    var warningTypeCode: String,
    var warnName: String,
    var checked: Boolean
)
