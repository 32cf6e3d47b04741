/*
 * Short user profile: a display name and an avatar that may be null.
 */
package com.veltato.pet.owner.entitys.resp

data class UserInfo(
    var name: String,
    var avatar: String?
)
