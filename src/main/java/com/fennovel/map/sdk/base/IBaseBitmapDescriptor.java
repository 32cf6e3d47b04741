/*
 * Wraps a map icon bitmap so that callers can release it with recycle.
 */
package com.fennovel.map.sdk.base;

public interface IBaseBitmapDescriptor {
	/**
     * release BitMap
     */
    public void recycle();

}
