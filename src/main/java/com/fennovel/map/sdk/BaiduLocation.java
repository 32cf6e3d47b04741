/*
 * Obtains one usable position fix from a Baidu LocationClient and passes it to a listener given by
 * the caller. The constructor used decides which of two listener kinds is held. onLocation builds
 * a client with the current coordinate type and starts it. The inner MyLocationListener then
 * forwards GPS or network fixes with their address, and a city or district name for the city
 * listener, before stopping the client. setLocationTypeBD only affects clients built after it is
 * called, and the two static helpers check or open the device location settings.
 */
package com.fennovel.map.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fennovel.map.sdk.listener.ILocationCityListener;
import com.fennovel.map.sdk.listener.ILocationListener;

public class BaiduLocation {
    /**
     * Passed to each new LocationClient built in onLocation.
     */
    public Context mContext;
    /********************
     * 百度地图定位参数
     **********************/
    public LocationClient mLocationClient;
    /**
     * Request code sent with the settings intent in goGpsActivity, so the calling activity can
     * match the result when it returns.
     */
    public static final int REQUEST_GPS = 93;
    /**
     * One listener instance is registered on every new client and removed in stop(), so
     * registering and unregistering always refer to the same object.
     */
    public BDAbstractLocationListener myListener = new MyLocationListener();
    /**
     * Only one of these two listeners is set, chosen by the constructor; the other stays null and
     * is skipped when a fix arrives.
     */
    ILocationListener mOnLocationListener;
    ILocationCityListener mOnLocationCityListener;
    /**
     * While empty, no coordinate type is set on the client and the SDK default applies;
     * setLocationTypeBD switches it to bd09ll.
     */
    private String locationType = "";

    public BaiduLocation(Context context, ILocationCityListener listener) {
        mOnLocationCityListener = listener;
        mContext = context;
    }

    public BaiduLocation(Context context, ILocationListener listener) {
        mOnLocationListener = listener;
        mContext = context;
    }

    /**
     * Unregisters before stopping and then nulls the field, so calling stop() again does nothing.
     */
    public void stop() {
        if (null != mLocationClient) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    public void setLocationTypeBD() {
        locationType = "bd09ll";
    }

    /**
     * Each call stops any earlier client before building a new one, so stop() reaches the only
     * running one.
     */
    public void onLocation() {
        stop();
        mLocationClient = new LocationClient(mContext);
        LocationClientOption option = new LocationClientOption();
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // Skipped while locationType is empty, leaving the option's default coordinate type.
        if (!TextUtils.isEmpty(locationType)) {
            //可选，设置返回经纬度坐标类型，默认gcj02
            //gcj02：国测局坐标；
            //bd09ll：百度经纬度坐标；
            //bd09：百度墨卡托坐标；
            option.setCoorType(locationType);
        }

        //可选，设置发起定位请求的间隔，int类型，单位ms
        option.setScanSpan(5000);

        //可选，设置是否需要地址信息，默认为无地址
        //BDLocation.getAddrStr() 可以获取到位置描述
        option.setIsNeedAddress(true);

        //设置是否需要设备方向结果
        option.setNeedDeviceDirect(true);

        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener);
        //开启定位
        mLocationClient.start();
        //发起定位请求
        if (null != mLocationClient) {
            // Asks for a fix right away instead of waiting for the 5000 ms scan interval.
            mLocationClient.requestLocation();
        }
    }

    /**
     * 判断GPS或网络定位是否开启
     *
     * @param context
     * @return true 开启, false 关闭
     */
    public static boolean isGpsOpen(Context context) {
        // Returns false if the system location service is unavailable, otherwise true when either
        // provider is on; for example, GPS off with network on gives true.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        // 通过GPS卫星定位
        boolean gps = locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置
        boolean network = locationManager
                .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * 跳转到设置页面
     *
     * @param activity
     */
    public static void goGpsActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result comes back to the activity with REQUEST_GPS as its request code.
        activity.startActivityForResult(intent, REQUEST_GPS);
    }

    /**
     * 百度地图定位回调
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null callback is ignored and the client keeps scanning.
            if (null == location) {
                return;
            }
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            sb.append("\nCity : ");
            sb.append(location.getCity());
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
            }
            // Only GPS and network fixes are delivered. Any other location type leaves the client
            // running, so the 5000 ms scan keeps trying.
            if (BDLocation.TypeNetWorkLocation == location.getLocType() ||
                    BDLocation.TypeGpsLocation == location.getLocType()) {
                JMLatLng latLng = new JMLatLng(location.getLatitude(), location.getLongitude());
                if (mOnLocationListener != null) {
                    mOnLocationListener.onLocationResult(latLng, location.getAddrStr());
                }
                if (mOnLocationCityListener != null) {
                    String city = location.getCity();
                    // 直辖市使用区名
                    if (city == null|| city.contains("重庆") || city.contains("上海") || city.contains("天津") || city.contains("北京")) {
                        city = location.getDistrict();
                    }
                    mOnLocationCityListener.onLocationResult(latLng, location.getAddrStr(), city);
                }
                // Stops scanning once a usable fix has been delivered, so another onLocation call
                // is needed for a new result.
                mLocationClient.stop();
                mLocationClient.unRegisterLocationListener(myListener);
            }
        }
    }
}
