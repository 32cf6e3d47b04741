// Stand-in for the Baidu map SDK's MarkerOptions: position, anchor and icon of a marker to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    LatLng mPosition;
    /** Share of the icon's width and height that sits on the position; bottom centre by default. */
    float mAnchorX = 0.5f, mAnchorY = 1f;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mPosition == null) {
            throw new IllegalArgumentException("marker position not set");
        }
        return new Marker(this);
    }
}
