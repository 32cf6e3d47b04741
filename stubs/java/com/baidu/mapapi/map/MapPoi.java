// Stand-in for the Baidu map SDK's MapPoi: a point of interest of the base map. The stand-in map draws no
// points of interest, so none is ever clicked.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {
    private final LatLng mPosition;

    MapPoi(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
