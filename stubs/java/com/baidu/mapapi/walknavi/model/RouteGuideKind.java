// Stand-in for the Baidu walk navigation SDK's RouteGuideKind: manoeuvre kinds. The stand-in guide follows a
// straight line and reports no manoeuvre, so there are none.
package com.baidu.mapapi.walknavi.model;

public enum RouteGuideKind {
}
