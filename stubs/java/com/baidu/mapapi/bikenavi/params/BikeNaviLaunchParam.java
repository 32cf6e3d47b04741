// Stand-in for the Baidu bike navigation SDK's BikeNaviLaunchParam: start and end of the route to plan.
package com.baidu.mapapi.bikenavi.params;

import com.baidu.mapapi.model.LatLng;

public class BikeNaviLaunchParam {
    private LatLng mStart, mEnd;

    public BikeNaviLaunchParam stPt(LatLng start) {
        mStart = start;
        return this;
    }

    public BikeNaviLaunchParam endPt(LatLng end) {
        mEnd = end;
        return this;
    }

    public LatLng getStartPt() {
        return mStart;
    }

    public LatLng getEndPt() {
        return mEnd;
    }
}
