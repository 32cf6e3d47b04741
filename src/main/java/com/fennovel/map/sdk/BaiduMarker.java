package com.fennovel.map.sdk;

import android.os.Bundle;

import com.baidu.mapapi.map.Marker;
import com.fennovel.map.sdk.base.IBaseBitmapDescriptor;
import com.fennovel.map.sdk.base.IBaseMarker;

/**
 * Wraps a Baidu Marker. mMarker must be assigned before any method is called; mMyLatLng is the
 * position last given to the wrapper (set by the click listener and setPosition).
 */
public class BaiduMarker implements IBaseMarker {
    Marker mMarker;
    JMLatLng mMyLatLng;

    @Override
    public void remove() {
        mMarker.remove();
    }

    @Override
    public void setTitle(String title) {
        mMarker.setTitle(title);
    }

    @Override
    public String getTitle() {
        return mMarker.getTitle();
    }

    @Override
    public void setAlpha(float alpha) {
        mMarker.setAlpha(alpha);
    }

    @Override
    public void showInfoWindow() {
        mMarker.showInfoWindow();
    }

    @Override
    public void hideInfoWindow() {
        mMarker.hideInfoWindow();
    }

    @Override
    public boolean isVisible() {
        return mMarker.isVisible();
    }

    @Override
    public void setPosition(JMLatLng position) {
        mMyLatLng = position;
        mMarker.setPosition(Util.createLatLng(position));
    }

    @Override
    public void setRotation(int angle) {
        mMarker.setRotate(angle);
    }

    /**
     * bitmap must be a BaiduBitmapDescriptor.
     */
    @Override
    public void setIcon(IBaseBitmapDescriptor bitmap) {
        mMarker.setIcon(((BaiduBitmapDescriptor) bitmap).mBitmapDescriptor);
    }

    @Override
    public void setAnchor(float anchorX, float anchorY) {
        mMarker.setAnchor(anchorX, anchorY);
    }

    /**
     * The id of the wrapped Marker, so two wrappers of one marker give the same id.
     */
    @Override
    public String getId() {
        return mMarker.getId();
    }

    @Override
    public void setToTop() {
        mMarker.setToTop();
    }

    /**
     * Puts the marker back in the normal drawing order after setToTop.
     */
    @Override
    public void removeToTop() {
        mMarker.setZIndex(0);
    }

    @Override
    public Bundle getExtraInfo() {
        return mMarker.getExtraInfo();
    }

    @Override
    public void setExtraInfo(Bundle bundle) {
        mMarker.setExtraInfo(bundle);
    }
}
