// Stand-in for the Baidu bike navigation SDK's BikeRouteDetailInfo: route details. The stand-in guide has no
// details beyond distance and time, which it reports through onRemainDistanceUpdate/onRemainTimeUpdate, so it
// never sends one.
package com.baidu.mapapi.bikenavi.model;

public class BikeRouteDetailInfo {
}
