/*
 * Serializable point holding latitude and longitude, E6-style copies of them, a track index and an
 * address. All fields are public, and setTrackIndex returns the same object so calls can be
 * chained.
 */
package com.fennovel.map.sdk;

import java.io.Serializable;

public class JMLatLng implements Serializable {

    /**
     * 纬度
     */
    public double latitude;
    /**
     * 经度
     */
    public double longitude;
    /**
     * No constructor sets these two fields, so after the two-argument constructor they stay 0
     * until assigned directly.
     */
    public double latitudeE6;
    public double longitudeE6;

    /**
     * 下标
     */
    public int trackIndex;

    /**
     * 地址
     */
    public String address;

    public JMLatLng(){

    }

    public JMLatLng(double latitude,double longitude){
        this.latitude = latitude;
        this.longitude = longitude;

    }

    public int getTrackIndex() {
        return trackIndex;
    }

    /**
     * Returns this, so a point can be built and indexed in one expression.
     */
    public JMLatLng setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
        return this;
    }

    @Override public String toString() {
        return "JMLatLng{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", latitudeE6=" + latitudeE6 +
                ", longitudeE6=" + longitudeE6 +
                ", trackIndex=" + trackIndex +
                ", address='" + address + '\'' +
                '}';
    }
}
