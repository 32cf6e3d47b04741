// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context and the coordinate type the app sets.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;
    private static CoordType sCoordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }

    /** Context given to initialize; BitmapDescriptorFactory.fromResource reads resources through it. */
    public static Context getContext() {
        return sContext;
    }
}
