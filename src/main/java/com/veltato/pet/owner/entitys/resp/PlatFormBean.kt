/*
 * Holds one record's text, type, owner and timestamp; it is Serializable, and isRead is its only
 * mutable field, so read state can change in place.
 */
package com.veltato.pet.owner.entitys.resp

import java.io.Serializable

data class PlatFormBean (
    val id: String,
    val content: String,
    val title: String,
    val type: String,
    var isRead: Int,
    val userId: Long,
    val userType: Int,
    val createDate: Long,
    ) : Serializable
