/*
 * A handle to a polygon on the map, used to show, hide or remove it.
 */
package com.fennovel.map.sdk.base;

public interface IBasePolygon {
	public abstract void remove();

	public abstract boolean isVisible();

	void setVisible(boolean pBoolean);
}
