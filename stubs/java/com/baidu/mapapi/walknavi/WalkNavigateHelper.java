// Stand-in for the Baidu walk navigation SDK's WalkNavigateHelper: plans a straight route between two points and
// guides along it at walking speed (1.2 m/s), reporting remaining distance/time and arrival to the guidance
// listener; quit() ends navigation and tells the status listener.
package com.baidu.mapapi.walknavi;

import android.app.Activity;
import android.view.View;

import com.baidu.mapapi.walknavi.adapter.IWEngineInitListener;
import com.baidu.mapapi.walknavi.adapter.IWNaviStatusListener;
import com.baidu.mapapi.walknavi.adapter.IWRouteGuidanceListener;
import com.baidu.mapapi.walknavi.adapter.IWRoutePlanListener;
import com.baidu.mapapi.walknavi.adapter.IWTTSPlayer;
import com.baidu.mapapi.walknavi.model.WalkRoutePlanError;
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam;
import com.baidu.platform.comapi.NaviGuide;
import com.baidu.platform.comapi.walknavi.WalkNaviModeSwitchListener;

public class WalkNavigateHelper {
    private static WalkNavigateHelper sInstance;
    private IWTTSPlayer mTtsPlayer;
    private IWRouteGuidanceListener mGuidanceListener;
    private IWNaviStatusListener mStatusListener;
    private int mMode;
    private final NaviGuide mGuide = new NaviGuide(1.2) {
        @Override
        protected void speak(String text) {
            if (mTtsPlayer != null) {
                mTtsPlayer.playTTSText(text, false);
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

    public static synchronized WalkNavigateHelper getInstance() {
        if (sInstance == null) {
            sInstance = new WalkNavigateHelper();
        }
        return sInstance;
    }

    /** The engine needs an activity; without one it fails. */
    public void initNaviEngine(Activity activity, IWEngineInitListener listener) {
        if (activity == null) {
            listener.engineInitFail();
        } else {
            listener.engineInitSuccess();
        }
    }

    public void routePlanWithParams(WalkNaviLaunchParam param, IWRoutePlanListener listener) {
        listener.onRoutePlanStart();
        if (param.getStartPt() == null || param.getEndPt() == null) {
            listener.onRoutePlanFail(WalkRoutePlanError.PARAM_ERROR);
        } else if (!mGuide.plan(param.getStartPt(), param.getEndPt())) {
            listener.onRoutePlanFail(WalkRoutePlanError.START_END_TOO_CLOSE);
        } else {
            listener.onRoutePlanSuccess();
        }
    }

    /** The navigation view: a text line with the remaining distance and time. */
    public View onCreate(Activity activity) {
        return mGuide.createView(activity);
    }

    public void setTTsPlayer(IWTTSPlayer player) {
        mTtsPlayer = player;
    }

    public void setWalkNaviStatusListener(IWNaviStatusListener listener) {
        mStatusListener = listener;
    }

    /** Takes the mode (the stand-in guide looks the same in every mode) and reports the switch done. */
    public void switchWalkNaviMode(Activity activity, int mode, WalkNaviModeSwitchListener listener) {
        mMode = mode;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** Starts guiding the planned route: 0, or -1 when no route is planned. */
    public int startWalkNavi(Activity activity) {
        return mGuide.start() ? 0 : -1;
    }

    public void setRouteGuidanceListener(Activity activity, IWRouteGuidanceListener listener) {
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
        if (mStatusListener != null) {
            mStatusListener.onNaviExit();
        }
        mGuidanceListener = null;
        mStatusListener = null;
        mTtsPlayer = null;
    }
}
