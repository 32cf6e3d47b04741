/*
 * Holds a user's edited profile; only the avatar and ID card image fields may be null.
 */
package com.veltato.pet.owner.entitys.req

import java.util.ArrayList

data class EditUserReq(
    var name: String,
    var region: ArrayList<String>,
    var address: String,
    var avatar: String?,
    var idCardImgFront: String?,
    var idCardImgBack: String?
)
