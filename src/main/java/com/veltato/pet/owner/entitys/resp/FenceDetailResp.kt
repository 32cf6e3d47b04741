/*
 * Wraps a single fence detail under the response's data key.
 */
package com.veltato.pet.owner.entitys.resp

data class FenceDetailResp(
    var data: FenceDetailBean
)
