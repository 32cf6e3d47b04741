/*
 * Wraps a Baidu TextureMapView behind the IBaseMap interface, translating JMLatLng and the option
 * classes into Baidu types and handing back wrapper objects for markers, lines, polygons, circles
 * and projections. initMap must run first, because nearly every other method uses the BaiduMap and
 * UiSettings it stores. startLocation hands control to myLocation, which creates one
 * LocationClient and one orientation sensor listener; both feed the shared mBDLocation and
 * mXDirection fields into the map's my-location layer and into the caller's listeners. The
 * lifecycle methods forward to the map view, and both onPause and onDestroy tear down location
 * tracking.
 */
package com.fennovel.map.sdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.fennovel.map.R;
import com.fennovel.map.sdk.base.IBaseMap;
import com.fennovel.map.sdk.base.IBaseMarker;
import com.fennovel.map.sdk.base.IBasePolyCircle;
import com.fennovel.map.sdk.base.IBasePolygon;
import com.fennovel.map.sdk.base.IBasePolyline;
import com.fennovel.map.sdk.base.IBaseProjection;
import com.fennovel.map.sdk.listener.ILocationListener;
import com.fennovel.map.sdk.listener.IMapInitCallback;
import com.fennovel.map.sdk.listener.IMapOrientationListener;
import com.fennovel.map.sdk.listener.IMarkerClickListener;
import com.fennovel.map.sdk.listener.JMMapStatsChangeImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one map view and the location state that the location client callback and the orientation
 * callback both read and write.
 */
public class JMTextureMap implements IBaseMap {

    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    private BDLocation mBDLocation;

    private UiSettings mUiSettings;
    /**
     * Receives touch, click, long-click and double-click events once setMapEventListener has
     * registered the Baidu listeners.
     */
    private JMMapEventImpl mMapEvent;

    /**
     * Set from each location fix's radius; the map itself is always given an accuracy of 0.
     */
    private float mCurrentAccracy;
    private ILocationListener mLocationListener;
    private Context mContext;
    private MyOrientationListener myOrientationListener;
    /**
     * Heading from the orientation sensor, truncated to whole degrees, and sent to the map with
     * every location update.
     */
    private int mXDirection;  //手机最新目标方位
    /**
     * Overwritten by startLocation and passed to LocationClientOption.setScanSpan each time
     * myLocation runs.
     */
    private int DEFALUT_SCAN = 15000;  //默认定位间隔
    /**
     * Gates the location result callback; nothing in this class sets it to false.
     */
    private boolean mIsShowPhone = true;
    /**
     * Time in milliseconds of the last forwarded orientation callback, used to throttle
     * mMapOrientationListener.
     */
    private long mLastClickTime = 0; // 上一次回调方向变化的时间
    private IMapOrientationListener mMapOrientationListener;


    @Override
    public void initMap(Context context, View view, IMapInitCallback callback) {
        mContext = context;
        // The view must be a TextureMapView, or this cast throws ClassCastException.
        mMapView = (TextureMapView) view;
        // 获取百度地图相关控制器
        mBaiduMap = mMapView.getMap();
        // 设置地图UIsettings
        mUiSettings = mBaiduMap.getUiSettings();

        // 关闭旋转手势
        mUiSettings.setRotateGesturesEnabled(false);
        // onMapReady fires at once, before the map has loaded; onMapLoaded comes later through the
        // Baidu load callback registered below.
        if (callback != null) {
            callback.onMapReady();
        }
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    @Override
    public boolean isNull() {
        return false;
    }

    /*=============MAP BASE METHOD START=============*/

    @Override
    public BaiduMap getMap() {
        return mBaiduMap;
    }

    @Override
    public void hideInfoWindow() {
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public void hideZoomControls() {
        mMapView.showZoomControls(false);
    }

    @Override
    public void setMapType(int type) {
        // Only types 1 and 2 reach the map; any other value is ignored and the current type is
        // kept.
        if (type == 2) {
            mBaiduMap.setMapType(2);
        } else if (type == 1) {
            mBaiduMap.setMapType(1);
        }
    }

    @Override
    public void setTmc(boolean flag) {
        mBaiduMap.setTrafficEnabled(flag);
    }

    @Override
    public void zoomIn() {
        // The null check covers calls made before initMap, where the zoom step would otherwise
        // throw.
        if (mBaiduMap != null)
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
    }

    @Override
    public void zoomOut() {
        if (mBaiduMap != null)
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
    }

    @Override
    public float getZoom() {
        MapStatus mapStatus = mBaiduMap.getMapStatus();
        return mapStatus.zoom;
    }

    @Override
    public float getMaxZoomLevel() {
        return mBaiduMap.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return mBaiduMap.getMinZoomLevel();
    }

    @Override
    public void clearMap() {
        mBaiduMap.clear();
    }

    @Override
    public void showWindowInfo(JMLatLng latLng, View view, int zIndex) {
        // A null position does nothing and leaves any open info window in place.
        if (latLng == null) {
            return;
        }
        InfoWindow infoWindow = new InfoWindow(view, Util.createLatLng(latLng), zIndex);
        mBaiduMap.showInfoWindow(infoWindow);
    }

    @Override
    public void moveCamera(double latitude, double longitude) {
        // Jumps with no animation; the animateCamera overloads below take the same path but
        // animate.
        mBaiduMap.setMapStatus(new MyCameraUpdate().newLatLng(latitude, longitude).mCameraUpdate);
    }

    @Override
    public void moveCamera(double latitude, double longitude, int zoom) {
        mBaiduMap.setMapStatus(new MyCameraUpdate().newLatLngZoom(latitude, longitude, zoom).mCameraUpdate);
    }

    @Override
    public void zoomTo(float zoom) {

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(zoom);
        // Only the zoom is set on the builder, and the change applies at once with no animation.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    public void animateCamera(double latitude, double longitude) {
        mBaiduMap.animateMapStatus(new MyCameraUpdate().newLatLng(latitude, longitude).mCameraUpdate);
    }

    @Override
    public void animateCamera(JMLatLng southLatLng, JMLatLng northLatLng) {
        MyCameraUpdate cameraUpdate = new MyCameraUpdate();
        mBaiduMap.animateMapStatus(cameraUpdate.newLatLngBounds(new MyLatLngBounds(Util.createLatLng(southLatLng), Util.createLatLng(northLatLng))).mCameraUpdate);
    }

    @Override
    public void animateCamera(double latitude, double longitude, float zoom) {
        mBaiduMap.animateMapStatus(new MyCameraUpdate().newLatLngZoom(latitude, longitude, zoom).mCameraUpdate);
    }

    @Override
    public void moveCamera(double southLatitude, double southLongitude, double northLatitude, double northLongitude) {
        LatLng southLatLng = new LatLng(southLatitude, southLongitude);
        LatLng northLatLng = new LatLng(northLatitude, northLongitude);

        MyLatLngBounds myLatLngBounds = new MyLatLngBounds(southLatLng, northLatLng);

        MyCameraUpdate cameraUpdate = new MyCameraUpdate();
        mBaiduMap.setMapStatus(cameraUpdate.newLatLngBounds(myLatLngBounds).mCameraUpdate);
    }

    @Override
    public IBasePolyline addPolyline(MyPolylineOptions mMyPolylineOptions) {
        PolylineOptions options = new PolylineOptions();
        // A null point list throws; an empty list is not checked and goes on to the overlay as is.
        if (mMyPolylineOptions.mLatLngs == null) {
            throw new IllegalStateException("经纬点为空!!!");
        }

        List<LatLng> latLngs = new ArrayList();
        for (JMLatLng latLng : mMyPolylineOptions.mLatLngs) {
            latLngs.add(Util.createLatLng(latLng));
        }
        options.color(mMyPolylineOptions.mColor).width(mMyPolylineOptions.mWidth).points(latLngs);
        BaiduPolyline polyline = new BaiduPolyline();
        // The cast relies on addOverlay returning a Polyline for PolylineOptions.
        polyline.mPolyline = (Polyline) mBaiduMap.addOverlay(options);
        return polyline;
    }

    @Override
    public IBasePolyCircle addPolyCircle(MyCircleOptions mMyPolyCircleOptions) {
        CircleOptions circleOptions = new CircleOptions();
        // The center is required; radius, colors and stroke width are taken as given.
        if (mMyPolyCircleOptions.mLatLng == null) {
            throw new IllegalStateException("经纬点为空!!!");
        }

        circleOptions.radius(mMyPolyCircleOptions.mRadius)
                .fillColor(mMyPolyCircleOptions.mFillColor)
                .stroke(new Stroke(mMyPolyCircleOptions.mStrokeWidth, mMyPolyCircleOptions.mStrokeColor))
                .center(Util.createLatLng(mMyPolyCircleOptions.mLatLng));
        BaiduPolyCircle polyCircle = new BaiduPolyCircle();
        polyCircle.overlay = mBaiduMap.addOverlay(circleOptions);
        return polyCircle;
    }

    @Override
    public IBasePolygon addPolygon(MyPolygonOptions mMyPolygonOptions) {
        if (mMyPolygonOptions.mLatLngs == null) {
            throw new IllegalStateException("经纬点为空!!!");
        }

        List<LatLng> latLngs = new ArrayList();
        for (JMLatLng latLng : mMyPolygonOptions.mLatLngs) {
            latLngs.add(Util.createLatLng(latLng));
        }

        /**
         * 添加颜色
         */
        PolygonOptions polygonOptions = new PolygonOptions();
        // Stroke and fill are set before the points; the order has no effect, since each is a
        // separate builder call.
        polygonOptions.stroke(new Stroke(mMyPolygonOptions.mStrokeWidth, mMyPolygonOptions.mStrokeColor))
                .fillColor(mMyPolygonOptions.mFillColor);

        polygonOptions.points(latLngs);

        BaiduPolygon polygon = new BaiduPolygon();
        polygon.mPolygon = (Polygon) mBaiduMap.addOverlay(polygonOptions);

        return polygon;
    }

    @Override
    public JMLatLng getTarget() {
        // Reads the current map status twice; both reads give the latitude and longitude of the
        // present center.
        JMLatLng latLng = new JMLatLng(mBaiduMap.getMapStatus().target.latitude, mBaiduMap.getMapStatus().target.longitude);
        return latLng;
    }

    @Override
    public IBaseProjection getProjection() {
        BaiduProjection projection = new BaiduProjection();
        // Each call returns a new wrapper around the map's current projection.
        projection.mProjection = mBaiduMap.getProjection();
        return projection;
    }

    @Override
    public void setCenter(List<JMLatLng> list) {
        // Finds the extreme points in one pass: the first point seeds all four, and each later
        // point can replace one or more of them.
        JMLatLng northJMLatLng = null;
        JMLatLng southJMLatLng = null;
        JMLatLng westJMLatLng = null;
        JMLatLng eastJMLatLng = null;
        //循环经纬度数组
        for (int i = 0; i < list.size(); i++) {
            //数组中的经纬度
            JMLatLng latLng = list.get(i);
            // An empty list leaves all four null, so the camera is not moved.
            if (northJMLatLng == null) {
                northJMLatLng = southJMLatLng = westJMLatLng = eastJMLatLng = latLng;
                continue;
            }

            if (latLng.latitude > northJMLatLng.latitude) {
                northJMLatLng = latLng;
            }

            if (latLng.latitude < southJMLatLng.latitude) {
                southJMLatLng = latLng;
            }
            //判断点的经度是否大于东面的点,最西点正好相反
            if (latLng.longitude > eastJMLatLng.longitude) {
                eastJMLatLng = latLng;
            }
            if (latLng.longitude < westJMLatLng.longitude) {
                westJMLatLng = latLng;
            }
        }
        //找到了东南西北四个点后,设置缩放级别
        if (eastJMLatLng != null) {
            // The corners passed are (south latitude, east longitude) and (north latitude, west
            // longitude); together they span the full box. After the jump fits the box, one
            // zoom-out step adds margin around it.
            moveCamera(southJMLatLng.latitude, eastJMLatLng.longitude, northJMLatLng.latitude, westJMLatLng.longitude);
            mBaiduMap.setMapStatus(new MyCameraUpdate().zoomOut().mCameraUpdate);
        }
    }

    @Override
    public JMLatLng getCenter(List<JMLatLng> list) {
        //北方的点的纬度最高
        JMLatLng northJMLatLng = null;
        //南方的点的纬度最低
        JMLatLng southJMLatLng = null;
        //西方的点的经度最低
        JMLatLng westJMLatLng = null;
        //东方的点的经度最高
        JMLatLng eastJMLatLng = null;

        //循环经纬度数组
        for (int i = 0; i < list.size(); i++) {
            //数组中的经纬度
            JMLatLng latLng = list.get(i);
            //设置默认都是第一个点
            if (northJMLatLng == null) {
                northJMLatLng = southJMLatLng = westJMLatLng = eastJMLatLng = latLng;
                continue;
            }
            //判断当前点的纬度是否大于北面的点,//南面的点正好相反
            if (latLng.latitude > northJMLatLng.latitude) {
                northJMLatLng = latLng;
            }
            if (latLng.latitude < southJMLatLng.latitude) {
                southJMLatLng = latLng;
            }
            //判断点的经度是否大于东面的点,最西点正好相反
            if (latLng.longitude > eastJMLatLng.longitude) {
                eastJMLatLng = latLng;
            }
            if (latLng.longitude < westJMLatLng.longitude) {
                westJMLatLng = latLng;
            }
        }
        //找到了东南西北四个点后,设置缩放级别
        if (eastJMLatLng != null) {
            // Calling this also moves and zooms the camera, as setCenter does, before the midpoint
            // is returned.
            moveCamera(southJMLatLng.latitude, eastJMLatLng.longitude, northJMLatLng.latitude, westJMLatLng.longitude);
            mBaiduMap.setMapStatus(new MyCameraUpdate().zoomOut().mCameraUpdate);
            double latitude = (northJMLatLng.latitude + southJMLatLng.latitude) / 2;
            double longitude = (eastJMLatLng.longitude + westJMLatLng.longitude) / 2;
            JMLatLng myLatLng = new JMLatLng(latitude, longitude);
            return myLatLng;
        }

        // Reached only for an empty list.
        return null;
    }

    @Override
    public void getLevel(List<JMLatLng> jmLatLngs) {
        // The public form adds no zoom offset.
        getLevel(jmLatLngs, 0);
    }

    @Override
    public void location(JMLatLng center) {
        // Without a center the map animates out to zoom 4; with one it recenters and keeps the
        // current zoom.
        if (center == null) {
            MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(4F);
            mBaiduMap.animateMapStatus(update);
        } else {
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(Util.createLatLng(center), getZoom());
            mBaiduMap.animateMapStatus(update);
        }
    }

    @Override
    public IBaseMarker addMarker(MyMarkerOptions options) {
        // add marker overlay
        MarkerOptions markerOptions = new MarkerOptions();
        BaiduMarker baiduMarker = new BaiduMarker();
        markerOptions.position(Util.createLatLng(options.latLng));
        markerOptions.anchor(options.x, options.y);
        // options.bitmapDescriptor must be a BaiduBitmapDescriptor or the cast throws; if its
        // wrapped icon is null, no overlay is added and null is returned.
        if (((BaiduBitmapDescriptor) options.bitmapDescriptor).mBitmapDescriptor != null) {
            markerOptions.icon(((BaiduBitmapDescriptor) options.bitmapDescriptor).mBitmapDescriptor);
            baiduMarker.mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
            return baiduMarker;
        }
        return null;

    }

    /**
     * 开始定位
     *
     * @param sacnTime
     */
    @Override
    public void startLocation(ILocationListener listener, int sacnTime) {
        // The interval is stored before myLocation, which reads it when it builds the client
        // options.
        DEFALUT_SCAN = sacnTime;

        mLocationListener = listener;
        myLocation();
    }

    /**
     * 停止定位
     */
    @Override
    public void stopLoaction() {
        // Clears both callbacks before stopping, so no result reaches the old listeners after this
        // call. Nulling the client makes the next myLocation build a new client and a new
        // orientation listener.
        setOnLocationListener(null);
        setOnMapOrientationListener(null);
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
    }

    @Override
    public void hideLocationIcon() {
        // myLocation turns the layer back on only when it has to create a new client.
        mBaiduMap.setMyLocationEnabled(false);
    }

    @Override
    public void setOnMapOrientationListener(IMapOrientationListener mapOrientationListener) {
        mMapOrientationListener = mapOrientationListener;
    }

    @Override
    public void setOnLocationListener(ILocationListener listener) {
        mLocationListener = listener;
    }

    /*=============MAP BASE METHOD END=============*/

    private void getLevel(List<JMLatLng> mLatLngs, int level) {
        // Thresholds checked from smallest to largest; the first one larger than the scaled spread
        // decides the zoom.
        int[] distanceArray = {50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000, 10000000};
        for (int i = 0; i < distanceArray.length; i++) {
            int aimDistance = distanceArray[i];
            // The spread from Util.getMostDistance is multiplied by 1000 before the comparison. It
            // is the same on every pass, since the list does not change.
            double currentDistance = Util.getMostDistance(mLatLngs) * 1000;
            if (aimDistance > currentDistance) {
                // Example: a scaled spread of 150 first falls below 200 at index 2, so zoom = 21 -
                // 2 + offset + level = 19 + offset. A spread of 10000000 or more matches nothing,
                // and the zoom stays as it is.
                int myZoom = 21 - i + Util.getMyOffset(i, aimDistance, currentDistance) + level;
                MapStatus mapStatus1 = new MapStatus.Builder().zoom(myZoom).build();
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus1));
                break;
            }
        }
    }

    /*=============MAP LISTENER START==============*/

    @Override
    public void setMapEventListener(JMMapEventImpl mapEvent) {
        // A null argument is ignored, and the previous event target stays registered.
        if (mapEvent != null) {
            mMapEvent = mapEvent;
            initListener();
        }
    }

    @Override
    public void setLoactionListener() {

    }

    @Override
    public void setMapStatusChangeListener(JMMapStatsChangeImpl statusChangeImpl) {
        // Each call installs a new anonymous listener. Both onMapStatusChangeStart overloads
        // forward to the same callback, and the MapStatus itself is not passed on.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                if (statusChangeImpl != null)
                    statusChangeImpl.onMapStatusChangeStart();

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                if (statusChangeImpl != null)
                    statusChangeImpl.onMapStatusChangeStart();

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if (statusChangeImpl != null)
                    statusChangeImpl.onMapStatusChangeFinish();

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                if (statusChangeImpl != null)
                    statusChangeImpl.onMapStatusChange();

            }
        });
    }


    @Override
    public void setOnMarkerClickListener(IMarkerClickListener markerClickListener) {

        // markerClickListener must be non-null, since the click callback calls it without a check.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each click wraps the Baidu marker in a new BaiduMarker, so it is not the object
                // addMarker returned; it also carries the marker's position.
                BaiduMarker baiduMarker = new BaiduMarker();
                baiduMarker.mMarker = marker;
                baiduMarker.mMyLatLng = new JMLatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                markerClickListener.onMarkerClick(baiduMarker);
                return false;
            }
        });

    }

    private void initListener() {
        // Every callback reads mMapEvent when the event arrives, so replacing it through
        // setMapEventListener takes effect right away.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                if (mMapEvent != null) {
                    // Both touch methods are called for each event, the one with the event first
                    // and then the one without arguments.
                    mMapEvent.setOnMapTouchListener(event);
                    mMapEvent.setOnMapTouchListener();
                }
            }
        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mMapEvent != null)
                    mMapEvent.setOnMapClickListener(Util.createJMLatLng(latLng));
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                if (mMapEvent != null)
                    mMapEvent.setonMapPoiClickListener(Util.createJMLatLng(mapPoi.getPosition()));
                // Returns false after forwarding the POI position.
                return false;
            }
        });


        mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (mMapEvent != null)
                    mMapEvent.setOnMapLongClickListener(Util.createJMLatLng(latLng));
            }
        });

        // The double-tap position is delivered through setOnMapLongClickListener on the event
        // target.
        mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
            @Override
            public void onMapDoubleClick(LatLng latLng) {
                if (mMapEvent != null)
                    mMapEvent.setOnMapLongClickListener(Util.createJMLatLng(latLng));
            }
        });
    }

    /*=============MAP LISTENER END=============*/

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }

        // Restarts the sensor that onPause stopped; location updates are not restarted, because
        // onPause cleared them through stopLoaction.
        if (myOrientationListener != null) {
            myOrientationListener.start();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }

        if (myOrientationListener != null) {
            myOrientationListener.stop();
        }

        // Stops the client and clears the location and orientation callbacks, so callers must call
        // startLocation again after resuming.
        stopLoaction();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (myOrientationListener != null) {
            myOrientationListener.stop();
        }

        // Same teardown as onPause, after the map view has been destroyed.
        stopLoaction();
    }

    public void myLocation() {
        // Setup runs only when no client exists: enable the my-location layer, register the fix
        // callback, set the icon and start the orientation sensor. Later calls only reapply the
        // options and restart.
        if (mLocClient == null) {
            mBaiduMap.setMyLocationEnabled(true);
            mLocClient = new LocationClient(mContext);
            mLocClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Fixes that arrive after the map view is gone, or that are null, are dropped.
                    if (location != null && mMapView != null) {
                        // Later orientation events need this stored fix to redraw the location
                        // icon with a new heading.
                        mBDLocation = location;
                        mCurrentAccracy = location.getRadius();
                        MyLocationData data = new MyLocationData.Builder()
                                .accuracy(0)// 不显示精度环
                                .direction(mXDirection)
                                .latitude(location.getLatitude())
                                .longitude(location.getLongitude())
                                .build();
                        mBaiduMap.setMyLocationData(data);

                        // The caller gets the raw fix coordinates with a null second argument.
                        if (mIsShowPhone) {
                            if (mLocationListener != null)
                                mLocationListener.onLocationResult(new JMLatLng(mBDLocation.getLatitude(), mBDLocation.getLongitude()), null);
                        }
                    }

                }
            });

            BitmapDescriptor marker = BitmapDescriptorFactory
                    .fromResource(R.drawable.ico_mylocation);
            // NORMAL mode with the direction flag set shows the custom icon turned to match
            // mXDirection.
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, marker));
            initOrientationListener();
        }
        // Rebuilt on every call, so a new scan interval from startLocation applies on restart.
        // setOpenGps(true) asks for GPS use.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 设置是否打开gps
        option.setScanSpan(DEFALUT_SCAN);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void initOrientationListener() {
        // Stops any earlier sensor listener before replacing it, so two listeners never run at
        // once.
        if (myOrientationListener != null) {
            myOrientationListener.stop();
        }
        myOrientationListener = new MyOrientationListener(mContext);
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float y) {
                        // Orientation events before the first location fix are ignored, since
                        // there is no position to draw the heading at.
                        if (mBDLocation == null)
                            return;

                        mXDirection = (int) y;
                        if (mMapOrientationListener != null) {
                            long currentTime = System.currentTimeMillis();
                            // 方向回调间隔不少于500ms
                            if (currentTime - mLastClickTime > 500) {
                                mMapOrientationListener.OrientationChanged(mXDirection);
                                mLastClickTime = currentTime;
                            }
                        }
                        // The map is updated on every event, throttled or not. This data sets no
                        // accuracy, unlike the data built for a location fix.
                        MyLocationData data = new MyLocationData.Builder()
                                .direction(mXDirection)
                                .latitude(mBDLocation.getLatitude())
                                .longitude(mBDLocation.getLongitude())
                                .build();
                        mBaiduMap.setMyLocationData(data);
                    }

                });
        // Starts at once; onResume and onPause later start and stop this same instance.
        myOrientationListener.start();
    }
}
