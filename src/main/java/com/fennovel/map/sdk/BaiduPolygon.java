/*
 * Passes each IBasePolygon call shown here straight to the wrapped Baidu Polygon and keeps no
 * state of its own.
 */
package com.fennovel.map.sdk;

import com.baidu.mapapi.map.Polygon;
import com.fennovel.map.sdk.base.IBasePolygon;

/**
 * mPolygon must be assigned before any method is called.
 */
public class BaiduPolygon implements IBasePolygon {
    Polygon mPolygon;

    @Override
    public void remove() {
        mPolygon.remove();
    }

    @Override
    public boolean isVisible() {
        return mPolygon.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        mPolygon.setVisible(visible);
    }
}
