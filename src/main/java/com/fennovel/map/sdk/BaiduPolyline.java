/*
 * Adapts a Baidu Polyline to IBasePolyline, forwarding remove and visibility calls and converting
 * JMLatLng points for setPoints; mPolyline must be assigned within the package before use.
 */
package com.fennovel.map.sdk;

import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.fennovel.map.sdk.base.IBasePolyline;

import java.util.ArrayList;
import java.util.List;

public class BaiduPolyline implements IBasePolyline {
    Polyline mPolyline;
    @Override
    public void remove() {
        mPolyline.remove();
    }

    @Override
    public void setPoints(List<JMLatLng> points) {
        // Builds a new Baidu LatLng list in the same order, one entry per point; an empty input
        // gives an empty point list.
        List<LatLng> latLngs = new ArrayList<>();
        for (JMLatLng point: points) {
            latLngs.add(new LatLng(point.latitude, point.longitude));
        }
        mPolyline.setPoints(latLngs);
    }

    @Override
    public boolean isVisible() {
        return mPolyline.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        mPolyline.setVisible(visible);
    }
}
