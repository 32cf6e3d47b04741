// Stand-in for the Baidu navi SDK's BaiduNaviManager (old car navigation API): init makes the engine's folder
// under the given storage root and reports start, key check and success (or failure when the folder cannot be
// made); launchNavigator accepts a route of two or more nodes and hands over to the app's navigator.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.util.List;

public class BaiduNaviManager {
    private static final BaiduNaviManager sInstance = new BaiduNaviManager();
    private static boolean sInited;

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public interface NavEventListener {
        void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle);
    }

    public static BaiduNaviManager getInstance() {
        return sInstance;
    }

    public static boolean isNaviInited() {
        return sInited;
    }

    /** The three TTS arguments (callback and handlers) are not used: the stand-in does not speak. */
    public void init(Activity activity, String sdcardRootPath, String appFolderName, NaviInitListener listener,
                     Object ttsCallback, Object ttsHandler, Object ttsStateListener) {
        listener.initStart();
        File folder = new File(sdcardRootPath, appFolderName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            BNOuterLogUtil.log("init failed: cannot make " + folder);
            listener.initFailed();
            return;
        }
        listener.onAuthResult(0, "");
        sInited = true;
        BNOuterLogUtil.log("init in " + folder);
        listener.initSuccess();
    }

    /** Needs init first and at least a start and an end node. The stand-in sends no navigation events. */
    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean realGps,
                                   RoutePlanListener listener, NavEventListener eventListener) {
        if (!sInited || nodes == null || nodes.size() < 2) {
            BNOuterLogUtil.log("route plan failed");
            listener.onRoutePlanFailed();
            return false;
        }
        BNOuterLogUtil.log("route of " + nodes.size() + " nodes planned");
        listener.onJumpToNavigator();
        return true;
    }
}
