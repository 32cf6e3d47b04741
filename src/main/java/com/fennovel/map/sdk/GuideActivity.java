/*
 * Hosts bike or walk turn-by-turn navigation from the Baidu map SDK, picking the mode from the
 * "type" string extra of the launching intent. onCreate stores that extra in mStrYype and calls
 * bike() or walk(). Each of those gets the shared helper, shows its view, installs a speech player
 * that only logs, starts navigation and registers a guidance listener. onResume, onPause and
 * onDestroy branch on the same stored value to forward resume, pause and quit to the helper that
 * was set up, so mStrYype must keep the value chosen in onCreate.
 */
package com.fennovel.map.sdk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.adapter.IBTTSPlayer;
import com.baidu.mapapi.bikenavi.model.BikeRouteDetailInfo;
import com.baidu.mapapi.bikenavi.model.RouteGuideKind;
import com.baidu.mapapi.walknavi.WalkNavigateHelper;
import com.baidu.mapapi.walknavi.adapter.IWNaviStatusListener;
import com.baidu.mapapi.walknavi.adapter.IWRouteGuidanceListener;
import com.baidu.mapapi.walknavi.adapter.IWTTSPlayer;
import com.baidu.platform.comapi.walknavi.WalkNaviModeSwitchListener;

public class GuideActivity extends Activity {
    private final String TAG = "GuideActivity";
    private BikeNavigateHelper mBikeNavigateHelper;
    private WalkNavigateHelper mWalkNavigateHelper;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //判断接收的是自行车导航还是步行导航，初始化对应导航
        mStrYype = getIntent().getStringExtra("type");
        // The extra is compared by calling equals on it, so the intent must carry it. A value
        // other than "bike" or "walk" starts no navigation and sets no content view, and the later
        // lifecycle methods then do nothing.
        if (mStrYype.equals(BIKE)) {
            bike();
        } else if (mStrYype.equals(WALK)) {
            walk();
        }
    }

    /**
     * 自行车导航
     */

    public void bike() {
        // The helper's onCreate builds the navigation view. If it returns null, no content view is
        // set, but navigation is still started below.
        mBikeNavigateHelper = BikeNavigateHelper.getInstance();
        View view = mBikeNavigateHelper.onCreate(this);
        if (view != null) {
            setContentView(view);
        }
        // Each spoken prompt is only written to the log and 0 is returned, so no audio is produced
        // by this activity.
        mBikeNavigateHelper.setTTsPlayer(new IBTTSPlayer() {
            @Override public int playTTSText(String speech,
                    boolean isQueue) {
                Log.d(TAG, "--------tts:" + speech);
                return 0;
            }
        });
        // The return value of the start call is not checked here, unlike the walk path, which logs
        // it.
        mBikeNavigateHelper.startBikeNavi(GuideActivity.this);
        // Every guidance callback below has an empty body, so icon, text, distance, time, GPS,
        // yaw, reroute and arrival updates are ignored.
        mBikeNavigateHelper.setRouteGuidanceListener(this,new IBRouteGuidanceListener() {
            @Override public void onRouteGuideIconUpdate(
                    Drawable drawable) {

            }

            @Override
            public void onRouteGuideKind(RouteGuideKind routeguidekind) {

            }

            @Override
            public void onRoadGuideTextUpdate(CharSequence charSequence,
                    CharSequence charSequence1) {

            }

            @Override
            public void onRemainDistanceUpdate(CharSequence charSequence) {

            }

            @Override
            public void onRemainTimeUpdate(CharSequence charSequence) {

            }

            @Override
            public void onGpsStatusChange(CharSequence charSequence,
                    Drawable drawable) {

            }

            @Override
            public void onRoutePlanYawing(CharSequence charSequence,
                    Drawable drawable) {

            }

            @Override
            public void onReRouteComplete() {

            }

            @Override
            public void onArriveDest() {

            }

            @Override
            public void onVibrate() {

            }

            @Override
            public void onRouteFarAway(CharSequence charSequence,
                    Drawable drawable) {

            }

            @Override
            public void onGetRouteDetailInfo(
                    BikeRouteDetailInfo bikerouteinfo) {

            }
        });

    }

    /**
     * 步行导航
     */
    public void walk() {
        // Uses the same order as bike(): build and show the view, install listeners and speech,
        // start, then register guidance.
        mWalkNavigateHelper = WalkNavigateHelper.getInstance();
        View view = mWalkNavigateHelper.onCreate(this);
        if (view != null) {
            setContentView(view);
        }
        // A mode-change request is passed straight back to the helper together with the SDK's own
        // switch listener, so the switch itself happens inside the SDK. An exit is only logged and
        // does not finish this activity.
        mWalkNavigateHelper.setWalkNaviStatusListener(new IWNaviStatusListener() {

            @Override
            public void onWalkNaviModeChange(int mode, WalkNaviModeSwitchListener mWalkNaviModeSwitchListener) {
                Log.i(TAG, "onWalkNaviModeChange：" + mode);
                mWalkNavigateHelper.switchWalkNaviMode(GuideActivity.this, mode, mWalkNaviModeSwitchListener);
            }

            @Override public void onNaviExit() {
                Log.i(TAG, "-------onNaviExit");
            }
        });

        // TTS 初始化
        mWalkNavigateHelper.setTTsPlayer(new IWTTSPlayer() {
            @Override public int playTTSText(String speech, boolean isPreempt) {
                Log.d(TAG,"----------tts：" + speech);
                return 0;
            }
        });
        // 开始导航
        int  startResult = mWalkNavigateHelper.startWalkNavi(this);
        Log.i(TAG, "-------startResult : " + startResult);
        // As on the bike path, every walk guidance callback is empty.
        mWalkNavigateHelper.setRouteGuidanceListener(this,new IWRouteGuidanceListener() {



            @Override public void onRouteGuideIconUpdate(Drawable icon) {

            }

            @Override
            public void onRouteGuideKind(
                    com.baidu.mapapi.walknavi.model.RouteGuideKind routeGuideKind) {

            }

            @Override
            public void onRoadGuideTextUpdate(CharSequence charSequence,
                    CharSequence charSequence1) {

            }

            @Override
            public void onRemainDistanceUpdate(CharSequence charSequence) {

            }

            @Override
            public void onRemainTimeUpdate(CharSequence charSequence) {

            }

            @Override
            public void onGpsStatusChange(CharSequence charSequence,
                    Drawable drawable) {

            }

            @Override
            public void onRoutePlanYawing(CharSequence charSequence,
                    Drawable drawable) {

            }

            @Override
            public void onReRouteComplete() {

            }

            @Override
            public void onArriveDest() {

            }

            @Override
            public void onVibrate() {

            }

            @Override
            public void onRouteFarAway(CharSequence charSequence,
                    Drawable drawable) {

            }
        });
    }
    /**
     * Branches on the same stored type as onCreate. Each helper field is assigned only by its own
     * setup method, so the branch always reaches the helper that was created.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (mStrYype.equals(BIKE)) {
            mBikeNavigateHelper.quit();
        } else if (mStrYype.equals(WALK)) {
            mWalkNavigateHelper.quit();
        }
    }

    /**
     * Forwards resume to the active helper; with an unknown type neither branch runs.
     */
    @Override protected void onResume() {
        super.onResume();
        if (mStrYype.equals(BIKE)) {
            mBikeNavigateHelper.resume();
        } else if (mStrYype.equals(WALK)) {
            mWalkNavigateHelper.resume();
        }
    }

    /**
     * Forwards pause to the active helper; with an unknown type neither branch runs.
     */
    @Override protected void onPause() {
        super.onPause();
        if (mStrYype.equals(BIKE)) {
            mBikeNavigateHelper.pause();
        } else if (mStrYype.equals(WALK)) {
            mWalkNavigateHelper.pause();
        }
    }

    /**
     * Starts empty but is overwritten in onCreate before any other lifecycle method reads it.
     */
    private String mStrYype = "";
    private final static String BIKE = "bike";
    private final static String WALK = "walk";
}
