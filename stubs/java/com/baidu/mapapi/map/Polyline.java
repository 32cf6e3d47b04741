// Stand-in for the Baidu map SDK's Polyline: a line through points, drawn in its colour and width.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    int mColor;
    int mWidth;
    List<LatLng> mPoints;

    Polyline(PolylineOptions options) {
        mColor = options.mColor;
        mWidth = options.mWidth;
        mPoints = new ArrayList<>(options.mPoints);
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
        redraw();
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        stroke(canvas, path(mPoints, false), paint, mWidth, mColor);
    }
}
