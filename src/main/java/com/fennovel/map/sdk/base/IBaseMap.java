/*
 * Defines the map operations the SDK exposes: initialising the view, camera moves and zoom, adding
 * markers and shapes, info windows, location tracking and event listeners. The add methods return
 * handles through which each shape is later changed or removed. getMap returns the underlying
 * BaiduMap directly.
 */
package com.fennovel.map.sdk.base;

import android.content.Context;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.fennovel.map.sdk.JMLatLng;
import com.fennovel.map.sdk.JMMapEventImpl;
import com.fennovel.map.sdk.MyCircleOptions;
import com.fennovel.map.sdk.MyMarkerOptions;
import com.fennovel.map.sdk.MyPolygonOptions;
import com.fennovel.map.sdk.MyPolylineOptions;
import com.fennovel.map.sdk.listener.ILocationListener;
import com.fennovel.map.sdk.listener.IMapInitCallback;
import com.fennovel.map.sdk.listener.IMapOrientationListener;
import com.fennovel.map.sdk.listener.IMarkerClickListener;
import com.fennovel.map.sdk.listener.JMMapStatsChangeImpl;

import java.util.List;

public interface IBaseMap {
	/**
	 * Equals the BaiduMap value, so it can go straight to setMapType.
	 */
	static final int MAP_TYPE_NORMAL = BaiduMap.MAP_TYPE_NORMAL;
	static final int MAP_TYPE_SATELLITE = BaiduMap.MAP_TYPE_SATELLITE;
	static final String MAP_MARKER_ID = "marker";


	public abstract void initMap(Context pContext,View mMapView,IMapInitCallback pIMapInitCallback);
	
	public abstract void moveCamera(double lat,double lon);
	
	public abstract void moveCamera(double lat,double lon,int offset);
	
	/**
	 * Takes longitude before latitude for each corner, unlike the other moveCamera overloads,
	 * which take latitude first.
	 */
	public abstract void moveCamera(double lonSW, double latSW, double lonNE, double latNE);
	
	public abstract void animateCamera(double lat,double lon);
	
	public abstract void animateCamera(double lat,double lon, float zoom);
	
	public abstract void clearMap();
	
	public abstract void zoomIn() ;
	
	public abstract void zoomOut();
	
	public abstract void setMapType(int type);
	
	public abstract IBaseMarker addMarker(MyMarkerOptions marker);
	
	public abstract IBasePolygon addPolygon(MyPolygonOptions pPolygonOptions);

	public abstract IBasePolyline addPolyline(MyPolylineOptions pPolylineOptions);
	
	public abstract IBasePolyCircle addPolyCircle(MyCircleOptions pPolylineOptions);

	public abstract BaiduMap getMap();
	
	public abstract  void setOnMarkerClickListener(IMarkerClickListener pOnMarkerClickListener) ;
	
	public  abstract void zoomTo(float zoom);
	
	/**
	 * Returns nothing, so the level it works out is not handed back to the caller.
	 */
	public  abstract void getLevel(List<JMLatLng> pointList);
	
	public  abstract float getZoom();
	
	public  abstract float getMaxZoomLevel();
	
	public  abstract float getMinZoomLevel();
	
	public  abstract void onDestroy();
	
	public  abstract void onResume();
	
	public  abstract void onPause();
	
	public  abstract void setTmc(boolean enar);

	public abstract void location(JMLatLng pJMLatLng);

	/**
	 * The int is a vertical pixel offset for the view relative to the point.
	 */
	public abstract void showWindowInfo(JMLatLng pJMLatLng, View pView,int pOffpiexlYPx);

	public abstract void setOnLocationListener(ILocationListener pOnLocationListener);
	
	public abstract void hideZoomControls();

	public abstract void setOnMapOrientationListener(IMapOrientationListener pOnMapOrientationListener);

	public abstract void hideLocationIcon();

	public abstract void startLocation(ILocationListener pILocationListener,int pTime);

	public abstract void setLoactionListener();

	public abstract void stopLoaction() ;
	
	public abstract IBaseProjection getProjection();
	
	public abstract void hideInfoWindow();
	
	public abstract void setMapEventListener(JMMapEventImpl pJMMapEventImpl);

	public abstract boolean isNull();

	public abstract void setMapStatusChangeListener(JMMapStatsChangeImpl pJMMapStatsChangeImpl);

	/**
	 * setCenter acts on the map, while getCenter returns the computed point for the same kind of
	 * list.
	 */
	public abstract void setCenter(List<JMLatLng> myLatLngList) ;

	public abstract JMLatLng getCenter(List<JMLatLng> myLatLngList) ;

	public abstract JMLatLng getTarget();

	/**
	 * The two points are the south-west and north-east corners of the area to show.
	 */
	public abstract void animateCamera(JMLatLng pSouthwest, JMLatLng pNortheast);
}
