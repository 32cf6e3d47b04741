// Stand-in for the Baidu map SDK's PolylineOptions: colour, width and points of a line to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    int mColor = 0xFF000000;
    int mWidth = 5;
    List<LatLng> mPoints;

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mPoints == null) {
            throw new IllegalArgumentException("polyline points not set");
        }
        return new Polyline(this);
    }
}
