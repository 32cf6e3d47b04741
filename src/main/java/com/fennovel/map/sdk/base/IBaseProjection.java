/*
 * Converts between screen pixel points and map coordinates. getProject returns the underlying
 * projection object, typed as Object.
 */
package com.fennovel.map.sdk.base;

import android.graphics.Point;

import com.fennovel.map.sdk.JMLatLng;

public interface IBaseProjection {
	JMLatLng fromScreenLocation(Point point);

	Point toScreenLocation(JMLatLng pJMLatLng);

	Object getProject();
}
