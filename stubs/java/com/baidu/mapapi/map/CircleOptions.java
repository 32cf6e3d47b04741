// Stand-in for the Baidu map SDK's CircleOptions: centre, radius in metres, fill and outline of a circle to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    LatLng mCenter;
    int mRadius;
    int mFillColor = 0xFF000000;
    Stroke mStroke = new Stroke(5, 0xFF000000);

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        mFillColor = fillColor;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        mStroke = stroke;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mCenter == null) {
            throw new IllegalArgumentException("circle center not set");
        }
        return new Circle(this);
    }
}
