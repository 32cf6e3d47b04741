// Stand-in for the Baidu map SDK's Marker: an icon drawn at a position, anchored, turned and faded as set, with
// a title, extra info, a stable id and a drawing order (setToTop / setZIndex).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private static int sCount;
    private final String mId = "marker" + (++sCount);
    LatLng mPosition;
    float mAnchorX, mAnchorY;
    BitmapDescriptor mIcon;
    private String mTitle;
    private float mAlpha = 1;
    /** Degrees, counter-clockwise. */
    private float mRotate;
    private Bundle mExtraInfo;
    private InfoWindow mInfoWindow;

    Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mAnchorX = options.mAnchorX;
        mAnchorY = options.mAnchorY;
        mIcon = options.mIcon;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        redraw();
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        redraw();
    }

    public void setAnchor(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
        redraw();
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
        redraw();
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
        redraw();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    /** Draws the marker above every other overlay of its map. */
    public void setToTop() {
        if (mMap != null) {
            mZIndex = mMap.topZIndex(this) + 1;
            redraw();
        }
    }

    /** Overlays are drawn by rising z-index, equal ones in the order they were added. */
    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
        redraw();
    }

    /** Shows the title in the map's info window, just above the icon. */
    public void showInfoWindow() {
        if (mMap != null) {
            TextView title = new TextView(mMap.context());
            title.setText(mTitle);
            Bitmap bitmap = bitmap();
            mInfoWindow = new InfoWindow(title, mPosition, bitmap == null ? 0 : -Math.round(mAnchorY * bitmap.getHeight()));
            mMap.showInfoWindow(mInfoWindow);
        }
    }

    /** Hides the info window if it is this marker's. */
    public void hideInfoWindow() {
        if (mMap != null && mInfoWindow != null && mMap.infoWindow() == mInfoWindow) {
            mMap.hideInfoWindow();
        }
        mInfoWindow = null;
    }

    private Bitmap bitmap() {
        Bitmap bitmap = mIcon == null ? null : mIcon.mBitmap;
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        Bitmap bitmap = bitmap();
        if (bitmap != null) {
            Point p = mMap.getProjection().toScreenLocation(mPosition);
            paint.reset();
            paint.setAlpha(Math.round(mAlpha * 255));
            canvas.save();
            canvas.rotate(-mRotate, p.x, p.y);
            canvas.drawBitmap(bitmap, p.x - mAnchorX * bitmap.getWidth(), p.y - mAnchorY * bitmap.getHeight(), paint);
            canvas.restore();
        }
    }

    /** Whether the (unturned) icon covers the screen point (x, y). */
    boolean covers(float x, float y) {
        Bitmap bitmap = bitmap();
        if (bitmap == null || !mVisible) {
            return false;
        }
        Point p = mMap.getProjection().toScreenLocation(mPosition);
        float left = p.x - mAnchorX * bitmap.getWidth(), top = p.y - mAnchorY * bitmap.getHeight();
        return x >= left && x <= left + bitmap.getWidth() && y >= top && y <= top + bitmap.getHeight();
    }
}
