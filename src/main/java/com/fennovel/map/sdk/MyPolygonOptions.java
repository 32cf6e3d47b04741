/*
 * Each setter stores one value and returns this, so the settings can be chained. Any int left
 * unset stays 0.
 */
package com.fennovel.map.sdk;

import java.util.List;

/**
 * Polygon settings read by IBaseMap.addPolygon: the corner points, outline width and colour, fill
 * colour.
 */
public class MyPolygonOptions {
    public List<JMLatLng> mLatLngs;
    public int mStrokeWidth;
    public int mStrokeColor;
    public int mFillColor;

    public MyPolygonOptions addAll(List<JMLatLng> latLngs) {
        // Keeps the caller's list itself, so later changes to that list show up here.
        mLatLngs = latLngs;
        return this;
    }

    public MyPolygonOptions strokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        return this;
    }

    public MyPolygonOptions strokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        return this;
    }

    public MyPolygonOptions fillColor(int fillColor) {
        mFillColor = fillColor;
        return this;
    }
}
