// Stand-in for the Baidu map SDK's Polygon: a filled, outlined shape through its corner points.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints itself as a closed Canvas path; lacks the SDK Polygon's getters and setters.
 */
public final class Polygon extends Overlay {
    Stroke mStroke;
    int mFillColor;
    List<LatLng> mPoints;

    Polygon(PolygonOptions options) {
        mStroke = options.mStroke;
        mFillColor = options.mFillColor;
        mPoints = new ArrayList<>(options.mPoints);
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        Path path = path(mPoints, true);
        fill(canvas, path, paint, mFillColor);
        if (mStroke != null) {
            stroke(canvas, path, paint, mStroke.strokeWidth, mStroke.color);
        }
    }
}
