/*
 * Serializable pet entry; check defaults to false and id to null, so both can be left out when
 * creating one.
 */
package com.veltato.pet.owner.entitys.bean

import java.io.Serializable

data class PetBean(
    var name: String,       //宠物名字
    var avatar: String,     //头像url
    var imei: String,       //设备imei号
    var check: Boolean = false,  //是否选中状态
    var id: String? = null     //宠物id
) : Serializable
