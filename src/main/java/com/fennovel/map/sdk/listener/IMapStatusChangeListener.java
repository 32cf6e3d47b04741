package com.fennovel.map.sdk.listener;

/** 地图状态监听接口 */
public interface IMapStatusChangeListener {
    /**
     * 地图状态改变相关接口（包括单指/双指/地图动画移动中）
     */
    void onMapStatusChange();

    /**
     * 地图状态开始改变。
     */
    void onMapStatusChangeStart();

    /**
     * 地图状态改变结束
     */
    void onMapStatusChangeFinish();
}
