package com.fennovel.map.sdk;

import java.util.List;

/**
 * Line settings read by IBaseMap.addPolyline: the points in order, colour (ARGB) and width (px).
 */
public class MyPolylineOptions {
    public List<JMLatLng> mLatLngs;
    public int mColor;
    public int mWidth;

    public MyPolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public MyPolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public MyPolylineOptions addAll(List<JMLatLng> latLngs) {
        mLatLngs = latLngs;
        return this;
    }
}
