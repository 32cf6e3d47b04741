/*
 * A handle to a polyline on the map, used to show, hide or remove it, or to replace its points.
 */
package com.fennovel.map.sdk.base;

import com.fennovel.map.sdk.JMLatLng;

import java.util.List;

public interface IBasePolyline {
	public abstract void remove();

	public abstract boolean isVisible();

	void setVisible(boolean pBoolean);

	public abstract void setPoints(List<JMLatLng> myLatLngList);
}
