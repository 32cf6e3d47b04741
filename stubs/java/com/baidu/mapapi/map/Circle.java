// Stand-in for the Baidu map SDK's Circle: a filled, outlined circle whose radius is in metres.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Paints itself on a Canvas at the map's current scale; lacks the SDK Circle's getters and
 * setters.
 */
public final class Circle extends Overlay {
    LatLng mCenter;
    int mRadius;
    int mFillColor;
    Stroke mStroke;

    Circle(CircleOptions options) {
        mCenter = options.mCenter;
        mRadius = options.mRadius;
        mFillColor = options.mFillColor;
        mStroke = options.mStroke;
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        Point c = mMap.getProjection().toScreenLocation(mCenter);
        Path path = new Path();
        path.addCircle(c.x, c.y, (float) (mRadius / mMap.metresPerPixel()), Path.Direction.CW);
        fill(canvas, path, paint, mFillColor);
        if (mStroke != null) {
            stroke(canvas, path, paint, mStroke.strokeWidth, mStroke.color);
        }
    }
}
