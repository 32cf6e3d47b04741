// Stand-in for the Baidu walk navigation SDK's WalkNaviLaunchParam: start and end of the route to plan.
package com.baidu.mapapi.walknavi.params;

import com.baidu.mapapi.model.LatLng;

public class WalkNaviLaunchParam {
    private LatLng mStart, mEnd;

    public WalkNaviLaunchParam stPt(LatLng start) {
        mStart = start;
        return this;
    }

    public WalkNaviLaunchParam endPt(LatLng end) {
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
