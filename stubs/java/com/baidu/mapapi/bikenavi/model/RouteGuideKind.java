// Stand-in for the Baidu bike navigation SDK's RouteGuideKind: manoeuvre kinds. The stand-in guide follows a
// straight line and reports no manoeuvre, so there are none.
package com.baidu.mapapi.bikenavi.model;

public enum RouteGuideKind {
}
