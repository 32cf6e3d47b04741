// Stand-in for the Baidu navi SDK's BNOuterLogUtil: the switch for the navigation engine's log.
package com.baidu.navisdk.adapter;

import android.util.Log;

public class BNOuterLogUtil {
    private static boolean sOn;

    public static void setLogSwitcher(boolean on) {
        sOn = on;
    }

    static void log(String message) {
        if (sOn) {
            Log.d("BaiduNavi", message);
        }
    }
}
