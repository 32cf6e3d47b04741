// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the map draws the device position.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public final LocationMode locationMode;
    /** Whether the icon turns with MyLocationData.direction. */
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    /** NORMAL: the icon moves, the map stays where it is. */
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
