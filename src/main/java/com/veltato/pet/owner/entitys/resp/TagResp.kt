package com.veltato.pet.owner.entitys.resp

/**
 * The user's own map tags under "data".
 */
data class TagResp(
    var data: ArrayList<TagBean>
)
