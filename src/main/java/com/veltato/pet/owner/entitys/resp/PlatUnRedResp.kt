/*
 * Wraps a single UnReadBean in a data field that can be reassigned.
 */
package com.veltato.pet.owner.entitys.resp

data class PlatUnRedResp(
    var data: UnReadBean
)
