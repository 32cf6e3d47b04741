// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap, kept by the map until removed.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public abstract class Overlay {
    /** The map holding this overlay; null once removed. */
    BaiduMap mMap;
    boolean mVisible = true;
    int mZIndex;

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        redraw();
    }

    void redraw() {
        if (mMap != null) {
            mMap.redraw();
        }
    }

    /** Draws the overlay where the map's current centre and zoom put it; called only while on a map. */
    abstract void draw(Canvas canvas, Paint paint);

    Path path(List<LatLng> points, boolean close) {
        Path path = new Path();
        Projection projection = mMap.getProjection();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    static void stroke(Canvas canvas, Path path, Paint paint, int width, int color) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    static void fill(Canvas canvas, Path path, Paint paint, int color) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
