// Stand-in for the Baidu bike navigation SDK's BikeRoutePlanError: why a route could not be planned.
package com.baidu.mapapi.bikenavi.model;

public enum BikeRoutePlanError {
    /** The start or the end point is missing. */
    PARAM_ERROR,
    /** Start and end are the same place. */
    START_END_TOO_CLOSE
}
