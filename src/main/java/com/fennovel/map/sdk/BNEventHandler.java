package com.fennovel.map.sdk;

import android.os.Bundle;
import android.util.Log;

/**
 * Receives the navigation engine's events (BaiduNaviImpl forwards them all), logs each one and
 * passes its text to the MapNavigateActivity that is open, if any.
 */
public class BNEventHandler {
    private static final String TAG = "BNEventHandler";
    private static BNEventHandler sInstance;
    private MapNavigateActivity mActivity;

    private BNEventHandler() {
    }

    public static synchronized BNEventHandler getInstance() {
        if (sInstance == null) {
            sInstance = new BNEventHandler();
        }
        return sInstance;
    }

    /**
     * The screen that shows the events from now on.
     */
    void attach(MapNavigateActivity activity) {
        mActivity = activity;
    }

    /**
     * Stops showing events on activity, unless a newer screen has taken its place.
     */
    void detach(MapNavigateActivity activity) {
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    /**
     * Logs the event as "what (arg1, arg2) key=value ..." and shows that text on the open screen.
     */
    public void handleNaviEvent(int what, int arg1, int arg2, Bundle bundle) {
        StringBuilder text = new StringBuilder().append(what).append(" (").append(arg1).append(", ").append(arg2).append(")");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                text.append(' ').append(key).append('=').append(bundle.get(key));
            }
        }
        Log.i(TAG, "navi event " + text);
        final MapNavigateActivity activity = mActivity;
        if (activity != null) {
            final String shown = text.toString();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showNaviEvent(shown);
                }
            });
        }
    }
}
