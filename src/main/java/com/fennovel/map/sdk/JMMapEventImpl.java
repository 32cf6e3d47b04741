/*
 * Abstract adapter that gives each map event callback shown here an empty body. Subclasses
 * override only the events they need, and all other events are ignored.
 */
package com.fennovel.map.sdk;

import android.view.MotionEvent;

import com.fennovel.map.sdk.listener.IMapEventListener;

public abstract class JMMapEventImpl implements IMapEventListener {

    @Override public void setOnMapClickListener(JMLatLng jmLatLng) {

    }

    @Override public void setOnMapLongClickListener(JMLatLng jmLatLng) {

    }

    @Override public void setOnMapDoubleClickListener(JMLatLng jmLatLng) {

    }

    @Override public void setOnMapTouchListener() {

    }

    @Override public void setOnMapTouchListener(MotionEvent motionEvent) {

    }

    @Override public void setonMapPoiClickListener(JMLatLng jmLatLng) {

    }
}
