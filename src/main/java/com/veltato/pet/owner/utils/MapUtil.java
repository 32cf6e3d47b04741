/*
 * Provides static map helpers: it moves an IBaseMap camera to one point or to a box around several
 * points, measures great-circle distance in metres, lists which of four known map apps are
 * installed, and starts navigation in each of them. Installed apps are found by scanning every
 * package name the PackageManager reports. The navigation methods build an app-specific URI, wrap
 * it in an Intent and launch it through the shared application context, so every launch carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.veltato.pet.owner.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.fennovel.map.sdk.JMLatLng;
import com.fennovel.map.sdk.base.IBaseMap;
import com.veltato.pet.owner.MainApplication;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.entitys.bean.MapAppEntity;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapUtil {

    /**
     * Application context used for package lookups and for every startActivity call; it is set
     * once when the class loads.
     */
    private static Context mContext;

    static  {
        // Runs on first use of MapUtil, so MainApplication must already return its instance by
        // then, or later calls through mContext will fail.
        mContext = MainApplication.Companion.get();
    }
    /**
     * 将地图移动到指定坐标
     *
     * @param latLng 目标坐标
     */
    public static void setLatLngBounds(JMLatLng latLng, IBaseMap aMap) {
        // Zooms to three levels below the map's maximum, which leaves some area around the point
        // visible.
        aMap.animateCamera(latLng.latitude,latLng.longitude,aMap.getMaxZoomLevel() - 3);
    }

    /**
     * 设置可以包含所有marker点的比例尺
     *
     * @param lists
     */
    public static void setLatLngBounds(List<JMLatLng> lists, IBaseMap aMap, boolean isNeedRefrash) {

        // An empty list does nothing, and a single null point does nothing. A single valid point
        // gets the same fixed zoom as the one-point overload.
        if (lists.size() == 1) {
            if (lists.get(0) != null) {
                aMap.animateCamera(lists.get(0).latitude, lists.get(0).longitude,aMap.getMaxZoomLevel() - 3);
            }
        } else if (lists.size() > 1) {
            // Each of these holds the point with the extreme latitude or longitude seen so far,
            // not a coordinate on its own.
            JMLatLng bottom = null, right = null, top = null, left = null;
            for (int i = 0; i < lists.size(); i++) {
                JMLatLng point = lists.get(i);
                // The first point seeds all four extremes, because top is still null only before
                // the first comparison.
                if (top == null) {
                    bottom = point;
                    right = point;
                    top = point;
                    left = point;
                } else {
                    if (point.latitude > top.latitude) {
                        top = point;
                    }
                    if (point.latitude < bottom.latitude) {
                        bottom = point;
                    }
                    if (point.longitude > right.longitude) {
                        right = point;
                    }
                    if (point.longitude < left.longitude) {
                        left = point;
                    }
                }
            }
            // Passes two opposite corners of the bounding box. For example, points (10,20),
            // (12,18) and (11,25) give bottom 10, top 12, left 18 and right 25, so the corners are
            // (10,25) and (12,18).
            aMap.animateCamera(new JMLatLng(bottom.latitude,right.longitude),  new JMLatLng(top.latitude,left.longitude));
        }
    }


    /**
     * The arguments are ordered longitude then latitude for each point, unlike the lat/lng order
     * of JMLatLng.
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        double Lat1 = rad(latitude1); // 纬度
        // Math.min caps the cosine at 1.0, because rounding can push it slightly above 1, and acos
        // would then return NaN. Worked example: two points on the equator 1° apart give acos(cos
        // 0.017453) = 0.017453 rad, which is about 111,195 m.
        double Lat2 = rad(latitude2);
        // 球面余弦公式求圆心角，乘地球半径(千米)后换算为米
        return Math.acos(Math.min(1.0, Math.sin(Lat1) * Math.sin(Lat2)
                + Math.cos(Lat1) * Math.cos(Lat2) * Math.cos(rad(longitude2) - rad(longitude1)))) * 6371.0
                * 1000.0;
    }

    /**
     * Converts degrees to radians. For example, 180 gives π.
     */
    private static double rad(double d) {
        return d * (Math.PI / 180.0);
    }

    /**
     * 根据手机上安装的地图应用给的数据
     * @param context
     * @return 已安装的地图应用列表
     */
    public static List<MapAppEntity> getMapDatas(Context context){
        // Returns an empty list when none of the four apps is installed. Entries always appear in
        // the fixed order of the checks below.
        List<MapAppEntity> beans=new ArrayList<>();

        //扫描手机
        List<String> allAppNames=getAllAppNames();
        // The id values 0 to 3 identify which app an entry stands for, and a caller can use them
        // to pick the matching goTo…Navigation method.
        if(allAppNames.contains("com.google.android.apps.maps")){
            MapAppEntity mapApp=new MapAppEntity();
            mapApp.name= context.getString(R.string.google_map_str);
            mapApp.id=0;
            beans.add(mapApp);
        }

        if(allAppNames.contains("com.baidu.BaiduMap")){
            MapAppEntity mapApp=new MapAppEntity();
            mapApp.name=context.getString(R.string.baidu_map_str);
            mapApp.id=1;
            beans.add(mapApp);
        }

        if(allAppNames.contains("com.autonavi.minimap")){
            MapAppEntity mapApp=new MapAppEntity();
            mapApp.name=context.getString(R.string.gaode_map_str);
            mapApp.id=2;
            beans.add(mapApp);
        }


        if(allAppNames.contains("com.tencent.map")){
            MapAppEntity mapApp=new MapAppEntity();
            mapApp.name=context.getString(R.string.tencent_map_str);
            mapApp.id=3;
            beans.add(mapApp);
        }

        return beans;
    }


    //判断应用是否安装
    public static boolean isAvilible(String packageName){
        // Re-scans every installed package on each call. A caller checking several apps can call
        // getMapDatas once instead.
        List<String> pName = getAllAppNames();
        return pName.contains(packageName);
    }

    /**
     * 获取当前手机所有应用程序的包名
     * @return 包名列表
     */
    private static List<String> getAllAppNames(){
        // Uses mContext rather than a caller's context, so the result does not depend on which
        // screen asks.
        PackageManager packageManager = mContext.getPackageManager();
        // 获取所有的应用程序
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> appName =new ArrayList<>();
        // When the package list is null, the method returns an empty list instead of throwing.
        if(packageInfos!=null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                appName.add(packageInfos.get(i).packageName);
            }
        }
        return appName;
    }


//    去google地图
    public static void goToGoogleMapNavigation(double desLat, double desLong) {
        // Callers pass the longitude first (as for Baidu below); daddr takes "lat,lng".
        String naviStr = "daddr=" + desLong + "," + desLat;
        // The daddr value is built as desLong followed by desLat, in that order.
        Uri uri = Uri.parse("http://maps.google.com/maps?" + naviStr);
        Intent uriIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because mContext is not an Activity. EXCLUDE_FROM_RECENTS keeps the
        // launched screen out of the recent-apps list.
        uriIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // An explicit component makes the launch go to that maps activity instead of a chooser or
        // browser. It throws ActivityNotFoundException if that activity is absent.
        uriIntent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        mContext.startActivity(uriIntent);
    }

//    去百度地图
    public static void goToBaiduMapNavigation(double desLat, double desLong,String startName, String endName) {

        // Both coordinate pairs are written longitude first, and endName is appended without URI
        // encoding. The #Intent;…;end suffix is the intent-URI form that Intent.getIntent parses,
        // including the target package.
        String url = "intent://map/direction?" +
                "origin=latlng:"+ desLong + "," + desLat + "|name:"+ "我的位置" +  //起
                "&destination=latlng:"+desLong+","+desLat+"|name:"+endName+ // 终点
                "&mode=driving" +          // 导航路线方式
                "&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
        Intent intent = null;
        try {
            intent = Intent.getIntent(url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 去高德地图
     * @param sourceApplication 路线应用程序名称
     * @param poiName 终点名称，可为空
     * @param lat 终点纬度
     * @param lon 终点经度
     *
     * @param dev    是否偏移
     * @param style  导航方式
     */
    public static void goToGaodeMapNavigation(String sourceApplication, String poiName, String lat,
                                              String lon, String dev, String style) {
        // poiName is encoded, but sourceApplication, lat, lon, dev and style are appended exactly
        // as given.
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=")
                .append(sourceApplication);
        // The poiname parameter is left out entirely when the name is null or empty.
        if (!TextUtils.isEmpty(poiName)){
            stringBuffer.append("&poiname=").append(Uri.encode(poiName));
        }
        stringBuffer.append("&lat=").append(lat).append("&lon=").append(lon)
                .append("&dev=").append(dev)
                .append("&style=").append(style);

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
        // setPackage limits resolution to that one app, so the navi URI is not offered to other
        // handlers.
        intent.setPackage("com.autonavi.minimap");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(intent);
    }

    /**
     * 腾讯地图
     * @param fromLat 起点纬度
     * @param fromLon 起点经度
     * @param toLat 终点纬度
     * @param toLon 终点经度
     */
    public static void goToTenXunMapNavigation(double fromLat, double fromLon, double toLat,
                                              double toLon) {
        try {
            // The coordinates here are in latitude,longitude order, unlike the Baidu and Google
            // URLs above.
            Intent intent = Intent.getIntent("qqmap://map/routeplan?type=drive&from=这里&fromcoord="+fromLat+","+fromLon+"&to=那里&tocoord="+toLat+","+toLon+"");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(intent);
        } catch (URISyntaxException e) {
            // A malformed URI is only logged, so nothing is launched and the caller is not told.
            e.printStackTrace();
        }
    }

}
