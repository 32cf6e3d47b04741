// Stand-in for the Baidu map SDK's BMapManager: init() marks the map engine as started.
package com.baidu.mapapi;

public class BMapManager {
    private static boolean sInited;

    public static void init() {
        sInited = true;
    }
}
