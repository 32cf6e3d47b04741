package com.veltato.pet.owner.entitys.resp

/**
 * Parsed from the upload answer's JSON string; result is the stored image's address.
 */
data class UploadImgResp(
    var result: String
)
