package com.fennovel.map.sdk.listener;

import com.fennovel.map.sdk.JMLatLng;

/*** 定位并获取当前信息回调 */
public interface ILocationListener {

    /*** 获取当前信息结果
     * @param latLng 经纬度
     * @param address 详细信息
     */
    void onLocationResult(JMLatLng latLng, String address);

}
