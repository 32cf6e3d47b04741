package com.fennovel.map.sdk;

import com.fennovel.map.sdk.base.IBaseBitmapDescriptor;

/**
 * Marker settings read by IBaseMap.addMarker. The anchor (x, y) defaults to the middle of the icon's
 * bottom edge, so the icon stands on its position.
 */
public class MyMarkerOptions {
    public JMLatLng latLng;
    public float x = 0.5f;
    public float y = 1.0f;
    public IBaseBitmapDescriptor bitmapDescriptor;

    public MyMarkerOptions position(JMLatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public MyMarkerOptions icon(IBaseBitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
        return this;
    }
}
