package com.fennovel.map.sdk.listener;

import com.fennovel.map.sdk.JMLatLng;

/*** 定位并获取当前城市回调 */
public interface ILocationCityListener {

    /*** 获取城市当前地址信息
     * @param latLng 经纬度
     * @param city 定位并获取当前城市
     * @param address 定位并获取当前城市详细信息
     */
    void onLocationResult(JMLatLng latLng,String city,String address);

}
