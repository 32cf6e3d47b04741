// Stand-in for the Baidu navi SDK's BNaviSettingManager: keeps the navigation settings the app chooses.
package com.baidu.navisdk.adapter;

import android.os.Bundle;

public class BNaviSettingManager {
    private static int sShowTotalRoadConditionBar;
    private static int sVoiceMode;
    private static int sRealRoadCondition;
    private static boolean sAutoQuitWhenArrived;
    private static final Bundle sNaviSdkParam = new Bundle();

    public static void setShowTotalRoadConditionBar(int mode) {
        sShowTotalRoadConditionBar = mode;
    }

    public static void setVoiceMode(int mode) {
        sVoiceMode = mode;
    }

    public static void setRealRoadCondition(int mode) {
        sRealRoadCondition = mode;
    }

    public static void setIsAutoQuitWhenArrived(boolean autoQuit) {
        sAutoQuitWhenArrived = autoQuit;
    }

    /** Merged into the parameters set before (e.g. "tts_app_id"). */
    public static void setNaviSdkParam(Bundle params) {
        sNaviSdkParam.putAll(params);
    }
}
