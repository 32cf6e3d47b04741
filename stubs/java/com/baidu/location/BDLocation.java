// Stand-in for the Baidu location SDK's BDLocation: one fix as a LocationClient reports it.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    int mLocType;
    double mLatitude;
    double mLongitude;
    float mRadius;
    float mSpeed;
    int mSatelliteNumber;
    String mTime;
    String mAddrStr;
    String mCity;
    String mDistrict;

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return mRadius;
    }

    /** Km/h. */
    public float getSpeed() {
        return mSpeed;
    }

    public int getSatelliteNumber() {
        return mSatelliteNumber;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return mTime;
    }

    /** Full address; null unless the option asked for addresses. */
    public String getAddrStr() {
        return mAddrStr;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }
}
