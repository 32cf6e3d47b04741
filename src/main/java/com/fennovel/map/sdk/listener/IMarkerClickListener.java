package com.fennovel.map.sdk.listener;

import com.fennovel.map.sdk.base.IBaseMarker;

/** Marker点击回调 */
public interface IMarkerClickListener {

    /** Marker点击回调方法
     * @param baseMarker 被点击的Marker
     */
    void onMarkerClick(IBaseMarker baseMarker);
}
