package com.veltato.pet.owner.entitys.resp

import java.io.Serializable

/**
 * Handed to EditUserInfoActivity as the "data" extra, so it is Serializable. region holds the
 * province, city and district ids.
 */
data class UserDetailBean(
    var name: String,
    var gender: Boolean,
    var phone: String?,
    var userName: String?,
    var district: String?,
    var address: String?,
    var avatar: String?,
    var idCardImgFront: String?,
    var idCardImgBack: String?,
    var region: ArrayList<String>
) : Serializable
