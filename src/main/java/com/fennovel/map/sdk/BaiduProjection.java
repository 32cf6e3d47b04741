/*
 * Adapts a Baidu Projection to IBaseProjection, converting between JMLatLng and screen Points
 * through Util and exposing the raw Projection from getProject; mProjection must be set before
 * use.
 */
package com.fennovel.map.sdk;

import android.graphics.Point;

import com.baidu.mapapi.map.Projection;
import com.fennovel.map.sdk.base.IBaseProjection;

public class BaiduProjection implements IBaseProjection{
    public Projection mProjection;
    @Override
    public Point toScreenLocation(JMLatLng latLng) {
        return mProjection.toScreenLocation(Util.createLatLng(latLng));
    }

    @Override
    public JMLatLng fromScreenLocation(Point point) {
        return Util.createJMLatLng(mProjection.fromScreenLocation(point));
    }

    @Override
    public Object getProject() {
        return mProjection;
    }
}
