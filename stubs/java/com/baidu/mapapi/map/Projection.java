// Stand-in for the Baidu map SDK's Projection: screen pixel <-> LatLng at the map's current centre and zoom.
// The mapping is linear: 2^(18 - zoom) metres per pixel around the centre, which sits mid-view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    /** Metres in one degree of latitude (and of longitude at the equator). */
    static final double METRES_PER_DEGREE = 111319.49;
    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        LatLng t = mMap.mTarget;
        double k = METRES_PER_DEGREE / mMap.metresPerPixel();
        double x = mMap.viewWidth() / 2.0 + (latLng.longitude - t.longitude) * k * Math.cos(Math.toRadians(t.latitude));
        double y = mMap.viewHeight() / 2.0 - (latLng.latitude - t.latitude) * k;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng t = mMap.mTarget;
        double k = METRES_PER_DEGREE / mMap.metresPerPixel();
        double lat = t.latitude - (point.y - mMap.viewHeight() / 2.0) / k;
        double lng = t.longitude + (point.x - mMap.viewWidth() / 2.0) / (k * Math.cos(Math.toRadians(t.latitude)));
        return new LatLng(lat, lng);
    }
}
