/*
 * Holds one fence's details, including pets and a layout string of JSON shape data. Three computed
 * getters parse that string again on every read into Wi-Fi, circle or polygon form. Nothing is
 * cached, so the caller must pick the getter that fits the stored JSON.
 */
package com.veltato.pet.owner.entitys.resp

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.fennovel.map.sdk.JMLatLng
import com.veltato.pet.owner.entitys.bean.CircleBean
import com.veltato.pet.owner.entitys.bean.LatLngBean
import com.veltato.pet.owner.entitys.bean.WifiBean

import java.io.Serializable

data class FenceDetailBean(
    var id: Long,
    var name: String,
    var type: Int,
    var layout: String,//形状信息（JSON）
    var pets: ArrayList<PetListBean>,
) : Serializable {
    /**
     * Each read builds a new Gson and parses layout in full, so repeated access repeats the work.
     */
    val wifiLayout: WifiBean
        get() = Gson().fromJson<WifiBean>(
            layout,
            object : TypeToken<WifiBean>() {}.type
        )

    val circleLayout: CircleBean
        get() = Gson().fromJson(
            layout,
            object : TypeToken<CircleBean>() {}.type
        )

    val polygonLayout:ArrayList<JMLatLng>
        get(){
            val jsonArray = JsonParser().parse(layout).asJsonArray
            val list = arrayListOf< LatLngBean>()
            // Only the first inner array is read: [[{lat,lng},{lat,lng}]] yields two points. An
            // empty outer array throws.
            jsonArray[0].asJsonArray.forEach {
                list.add(Gson().fromJson(it, LatLngBean::class.java))
            }
            val resultList = arrayListOf<JMLatLng>()
            list.forEach {
                resultList.add(JMLatLng(it.lat,it.lng))
            }

            return resultList
        }
}
