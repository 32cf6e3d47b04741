// Stand-in for the Baidu map SDK's UiSettings: the gesture switches of a map.
package com.baidu.mapapi.map;

public class UiSettings {
    /** The stand-in map view pans and taps but has no rotate gesture; the switch is kept as set. */
    boolean mRotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }
}
