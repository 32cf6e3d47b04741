/*
 * Wraps Baidu's MapStatusUpdateFactory so callers build a camera move from plain latitude and
 * longitude doubles or a MyLatLngBounds. Each builder call overwrites the one field, so only the
 * last call in a chain counts.
 */
package com.fennovel.map.sdk;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

/**
 * Builds a Baidu MapStatusUpdate; each method replaces mCameraUpdate and returns this, so the
 * result is read as new MyCameraUpdate().newLatLng(..).mCameraUpdate.
 */
public class MyCameraUpdate {
    /**
     * Stays null until one of the builder methods has run.
     */
    public MapStatusUpdate mCameraUpdate;

    public MyCameraUpdate newLatLng(double latitude, double longitude) {
        mCameraUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        return this;
    }

    public MyCameraUpdate newLatLngZoom(double latitude, double longitude, float zoom) {
        mCameraUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        return this;
    }

    public MyCameraUpdate newLatLngBounds(MyLatLngBounds bounds) {
        // Reads the package-private Baidu bounds directly, so a null bounds argument throws
        // NullPointerException here.
        mCameraUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds.mLatLngBounds);
        return this;
    }

    public MyCameraUpdate zoomOut() {
        mCameraUpdate = MapStatusUpdateFactory.zoomOut();
        return this;
    }
}
