// Stand-in for the Baidu map SDK's MapStatus: the map's centre, zoom level and the centre's screen point.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final float zoom;
    public final LatLng target;
    /** Screen pixel of target: the middle of the map view. */
    public final Point targetScreen;

    MapStatus(float zoom, LatLng target, Point targetScreen) {
        this.zoom = zoom;
        this.target = target;
        this.targetScreen = targetScreen;
    }

    /** What the builder leaves unset keeps the map's current value when applied with newMapStatus. */
    public static final class Builder {
        private float mZoom = Float.NaN;

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(mZoom, null, null);
        }
    }
}
