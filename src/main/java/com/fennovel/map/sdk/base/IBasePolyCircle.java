/*
 * A handle to a circle on the map, used to show, hide or remove it.
 */
package com.fennovel.map.sdk.base;

public interface IBasePolyCircle {
	public abstract void remove();

	public abstract boolean isVisible();

	void setVisible(boolean pBoolean);
}
