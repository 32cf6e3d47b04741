// Stand-in for the Baidu map SDK's PolygonOptions: outline, fill colour and corner points of a polygon to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolygonOptions extends OverlayOptions {
    Stroke mStroke = new Stroke(5, 0xFF000000);
    int mFillColor = 0xFF000000;
    List<LatLng> mPoints;

    public PolygonOptions stroke(Stroke stroke) {
        mStroke = stroke;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        mFillColor = fillColor;
        return this;
    }

    public PolygonOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mPoints == null) {
            throw new IllegalArgumentException("polygon points not set");
        }
        return new Polygon(this);
    }
}
