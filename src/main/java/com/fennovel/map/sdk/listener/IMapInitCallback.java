package com.fennovel.map.sdk.listener;

/*** 地图初始化回调 */
public interface IMapInitCallback {

    /** 地图初始化成功 */
    void onMapReady();

    /** 地图初始化完成*/
    void onMapLoaded();
}
