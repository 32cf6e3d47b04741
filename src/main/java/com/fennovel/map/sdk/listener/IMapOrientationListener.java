package com.fennovel.map.sdk.listener;

/** 地图罗盘方向*/
public interface IMapOrientationListener {

    /** 方向 **/
    void OrientationChanged(int orientation);
}
