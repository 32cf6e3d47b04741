// Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient works with.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    /** "gcj02" (default) or "bd09ll". */
    String mCoorType = "gcj02";
    /** Milliseconds between fixes; below 1000 gives one fix per start/request. */
    int mScanSpan;
    boolean mIsNeedAddress;
    boolean mNeedDeviceDirect;
    boolean mOpenGps;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        mNeedDeviceDirect = needDeviceDirect;
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }
}
