// Stand-in for the Baidu walk navigation SDK's WalkRoutePlanError: why a route could not be planned.
package com.baidu.mapapi.walknavi.model;

public enum WalkRoutePlanError {
    /** The start or the end point is missing. */
    PARAM_ERROR,
    /** Start and end are the same place. */
    START_END_TOO_CLOSE
}
