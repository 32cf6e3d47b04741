package com.veltato.pet.owner.entitys.bean

import com.fennovel.map.sdk.JMLatLng
import com.veltato.pet.owner.entitys.resp.PetListBean
import java.io.Serializable

/**
 * 设备和宠物的实体
 */
data class FindPetBean(
    var imgList: List<String>,//图片列表
    var petId: Long,//宠物id
    var currentMills: Long,//创建时间戳
    var date: String,//获取当前的时间字符串
    var time: String,//获取当前的时间字符串
    var phone: String,//注册手机号码
    var explain: String,//具体区域的描述
    var address: String,//具体区域信息
    var pet: PetListBean

) : Serializable {

    /**
     * 获取具体的经纬度信息 从宠物中拉去到设备，设备里面有经纬度信息
     */
    fun getLatLng(): JMLatLng? {
        // The coordinates come from the pet's device location, not from the address or explain
        // text.
        if (pet.device != null && pet.device!!.location != null && pet.device!!.location!!.latitude != null && pet.device!!.location!!.longitude != null) {
            return JMLatLng(
                pet.device!!.location!!.latitude!!,
                pet.device!!.location!!.longitude!!
            )
        }
        // Null when the pet has no device or its device has no location or coordinates.
        return null
    }
}
