// Stand-in for the Baidu location SDK's LocationClient. The device's position comes from JVM system properties
// (GCJ-02): pet.location.lat / pet.location.lng (default 30.2741, 120.1551), and, when the option asks for the
// address, pet.location.city / pet.location.district / pet.location.addr (default 杭州市, 西湖区,
// 浙江省杭州市西湖区). start() and requestLocation() deliver a GPS fix to the listeners on the main thread;
// with a scan span of 1000 ms or more the fixes repeat until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (mStarted && mOption.mScanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };
    private final Runnable mRequest = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    /** The stand-in needs no context: the position comes from system properties. */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    /** Starts (or, if running, restarts with the current option) the fixes; the first comes at once. */
    public void start() {
        mStarted = true;
        mHandler.removeCallbacks(mScan);
        mHandler.post(mScan);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mScan);
        mHandler.removeCallbacks(mRequest);
    }

    /** One more fix, while started. */
    public void requestLocation() {
        if (mStarted) {
            mHandler.post(mRequest);
        }
    }

    private void deliver() {
        if (!mStarted) {
            return;
        }
        BDLocation location = new BDLocation();
        location.mLocType = BDLocation.TypeGpsLocation;
        LatLng point = new LatLng(Double.parseDouble(System.getProperty("pet.location.lat", "30.2741")),
                Double.parseDouble(System.getProperty("pet.location.lng", "120.1551")));
        if ("bd09ll".equalsIgnoreCase(mOption.mCoorType)) {
            point = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(point).convert();
        }
        location.mLatitude = point.latitude;
        location.mLongitude = point.longitude;
        location.mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        if (mOption.mIsNeedAddress) {
            location.mCity = System.getProperty("pet.location.city", "杭州市");
            location.mDistrict = System.getProperty("pet.location.district", "西湖区");
            location.mAddrStr = System.getProperty("pet.location.addr", "浙江省杭州市西湖区");
        }
        // A listener may stop the client or unregister itself while being called.
        for (BDLocationListener listener : new ArrayList<>(mListeners)) {
            if (mStarted) {
                listener.onReceiveLocation(location);
            }
        }
    }
}
