package com.fennovel.map.sdk;

/**
 * Circle settings read by IBaseMap.addPolyCircle: centre (set with addAll), radius in metres,
 * outline width and colour, fill colour.
 */
public class MyCircleOptions {
    public JMLatLng mLatLng;
    public int mRadius;
    public int mStrokeWidth;
    public int mStrokeColor;
    public int mFillColor;

    public MyCircleOptions addAll(JMLatLng center) {
        mLatLng = center;
        return this;
    }

    public MyCircleOptions radius(int radius) {
        mRadius = radius;
        return this;
    }

    public MyCircleOptions strokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        return this;
    }

    public MyCircleOptions strokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        return this;
    }

    public MyCircleOptions fillColor(int fillColor) {
        mFillColor = fillColor;
        return this;
    }
}
