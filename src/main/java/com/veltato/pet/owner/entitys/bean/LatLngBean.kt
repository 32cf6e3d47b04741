package com.veltato.pet.owner.entitys.bean

/**
 * 设备的坐标点
 */
data class LatLngBean(var lng: Double,    //经纬度
                      var lat: Double) //经纬度
