/*
 * Wraps the WarnDetailBean entries under one data field, which can be reassigned.
 */
package com.veltato.pet.owner.entitys.resp

data class WarnDetailResp(
    var data: List<WarnDetailBean>
)
