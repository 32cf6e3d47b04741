// Stand-in for the Baidu bike navigation SDK's BikeNavigateHelper: plans a straight route between two points and
// guides along it at cycling speed (4 m/s), reporting remaining distance/time and arrival to the guidance listener.
package com.baidu.mapapi.bikenavi;

import android.app.Activity;
import android.view.View;

import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.adapter.IBTTSPlayer;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.platform.comapi.NaviGuide;

public class BikeNavigateHelper {
    private static BikeNavigateHelper sInstance;
    private IBTTSPlayer mTtsPlayer;
    private IBRouteGuidanceListener mGuidanceListener;
    private final NaviGuide mGuide = new NaviGuide(4) {
        @Override
        protected void speak(String text) {
            if (mTtsPlayer != null) {
                mTtsPlayer.playTTSText(text, true);
            }
        }

        @Override
        protected void remaining(CharSequence distance, CharSequence time) {
            if (mGuidanceListener != null) {
                mGuidanceListener.onRemainDistanceUpdate(distance);
                mGuidanceListener.onRemainTimeUpdate(time);
            }
        }

        @Override
        protected void arrived() {
            if (mGuidanceListener != null) {
                mGuidanceListener.onArriveDest();
            }
        }
    };

    public static synchronized BikeNavigateHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BikeNavigateHelper();
        }
        return sInstance;
    }

    /** The engine needs an activity; without one it fails. */
    public void initNaviEngine(Activity activity, IBEngineInitListener listener) {
        if (activity == null) {
            listener.engineInitFail();
        } else {
            listener.engineInitSuccess();
        }
    }

    public void routePlanWithParams(BikeNaviLaunchParam param, IBRoutePlanListener listener) {
        listener.onRoutePlanStart();
        if (param.getStartPt() == null || param.getEndPt() == null) {
            listener.onRoutePlanFail(BikeRoutePlanError.PARAM_ERROR);
        } else if (!mGuide.plan(param.getStartPt(), param.getEndPt())) {
            listener.onRoutePlanFail(BikeRoutePlanError.START_END_TOO_CLOSE);
        } else {
            listener.onRoutePlanSuccess();
        }
    }

    /** The navigation view: a text line with the remaining distance and time. */
    public View onCreate(Activity activity) {
        return mGuide.createView(activity);
    }

    public void setTTsPlayer(IBTTSPlayer player) {
        mTtsPlayer = player;
    }

    /** Starts guiding the planned route; the first update comes on the next main-thread turn. */
    public void startBikeNavi(Activity activity) {
        mGuide.start();
    }

    public void setRouteGuidanceListener(Activity activity, IBRouteGuidanceListener listener) {
        mGuidanceListener = listener;
    }

    public void resume() {
        mGuide.resume();
    }

    public void pause() {
        mGuide.pause();
    }

    public void quit() {
        mGuide.quit();
        mGuidanceListener = null;
        mTtsPlayer = null;
    }
}
