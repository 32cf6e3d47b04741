package com.fennovel.map.sdk;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * The Baidu bounds spanned by two corner points.
 */
public class MyLatLngBounds {
    LatLngBounds mLatLngBounds;

    public MyLatLngBounds(LatLng southLatLng, LatLng northLatLng) {
        mLatLngBounds = new LatLngBounds.Builder().include(southLatLng).include(northLatLng).build();
    }
}
