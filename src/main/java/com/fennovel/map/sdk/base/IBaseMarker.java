/*
 * A handle to one marker that IBaseMap.addMarker returned. Through it the caller moves, rotates,
 * restyles, re-stacks or removes that marker.
 */
package com.fennovel.map.sdk.base;

import android.os.Bundle;

import com.fennovel.map.sdk.JMLatLng;

public interface IBaseMarker {

	/**
	 * removed from the map
	 */
	public abstract void remove();

	public abstract void setTitle(String title);

	public abstract String getTitle();

	public abstract void setAlpha(float alpha);
	
	/**
	 * showInfoWindow
	 */
	public abstract void showInfoWindow();

	/**
	 * hideInfoWindow
	 */
	public abstract void hideInfoWindow();
	
	public abstract boolean isVisible();

	public abstract void setPosition(JMLatLng position);

	public abstract void setRotation(int angle);

	/**
	 * The icon comes from an IBaseBitmapDescriptor, which callers release separately with recycle.
	 */
	public abstract void setIcon(IBaseBitmapDescriptor bitmap);

	public abstract void setAnchor(float anchorX, float anchorY);
	
	public abstract String getId();

	public abstract void setToTop();

	public abstract void removeToTop();

	/**
	 * A Bundle attached to the marker for caller data, read back with getExtraInfo.
	 */
	public abstract Bundle getExtraInfo();

	public abstract void setExtraInfo(Bundle bundle);
}
