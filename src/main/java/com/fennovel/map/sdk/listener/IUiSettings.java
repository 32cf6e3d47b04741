package com.fennovel.map.sdk.listener;

/*** 地图UI控制 */
public interface IUiSettings {
    
}
