package com.fennovel.map.sdk.listener;

import android.view.MotionEvent;

import com.fennovel.map.sdk.JMLatLng;

/*** 地图事件监听 */
public interface IMapEventListener {

    /*** 地图触摸监听 */
    void setOnMapTouchListener();

    /*** 地图触摸监听 */
    void setOnMapTouchListener(MotionEvent motionEvent);

    /*** 地图单击监听 */
    void setOnMapClickListener(JMLatLng latLng);

    /*** 地图双击监听 */
    void setOnMapDoubleClickListener(JMLatLng latLng);

    /*** 地图长按监听 */
    void setOnMapLongClickListener(JMLatLng latLng);

    /*** 地图Poi点监听 */
    void setonMapPoiClickListener(JMLatLng latLng);

}
