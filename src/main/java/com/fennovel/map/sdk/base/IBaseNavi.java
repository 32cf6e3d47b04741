/*
 * Starts navigation between two points. Only startNavi also takes display names for both ends.
 */
package com.fennovel.map.sdk.base;

import com.fennovel.map.sdk.JMLatLng;

public interface IBaseNavi {
	void startNavi(JMLatLng pStartLatlng, JMLatLng pEndLatlng, String pStartName,
			String pEndName);

	void startBikeNavi(JMLatLng pStartLatlng, JMLatLng pEndLatlng);

	void startWalkNavi(JMLatLng pStartLatlng, JMLatLng pEndLatlng);
}
