/*
 * Implements IBaseNavi with three Baidu navigation paths: bike and walk routing through the bike
 * and walk navigate helpers, and driving navigation through BaiduNaviManager. Bike and walk first
 * initialise their engine. They then plan a route between the two points and, on success, open
 * GuideActivity with a "type" extra of "bike" or "walk". Driving stores the points, app name and
 * TTS id in fields and prepares a folder on external storage. It then initialises the navigator,
 * applies settings, plans in GCJ02 coordinates and opens MapNavigateActivity with the start node.
 * Each stage reports progress or failure to the optional JMRotuePlanListnerImpl.
 */
package com.fennovel.map.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.walknavi.WalkNavigateHelper;
import com.baidu.mapapi.walknavi.adapter.IWEngineInitListener;
import com.baidu.mapapi.walknavi.adapter.IWRoutePlanListener;
import com.baidu.mapapi.walknavi.model.WalkRoutePlanError;
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.fennovel.map.sdk.base.IBaseNavi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaiduNaviImpl implements IBaseNavi {
    private static final String TAG = "BaiduNaviImpl";
    /**
     * Extras key under which the start node is handed to MapNavigateActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    private Context mContext;
    /**
     * External storage root found by initDirs and passed to the navigator init.
     */
    private String mSDCardPath;
    /**
     * Permissions checked by hasCompletePhoneAuth before driving navigation is launched on API 23
     * and above.
     */
    private static final String[] authComArr = {android.Manifest.permission.READ_PHONE_STATE};
    /**
     * Set on the first launch attempt that finds a permission missing; nothing shown here resets
     * it.
     */
    private boolean hasRequestComAuth = false;
    /**
     * Set by startNavi and read later in routeplanToNavi from the init callback, so startNavi must
     * run first.
     */
    private JMLatLng mStartLatlng;
    private JMLatLng mEndLatlng;
    /**
     * Used as the storage folder name and the navigator app name; startNavi replaces it with the
     * caller's value.
     */
    private String mAppName = "baiduMap";
    /**
     * Handed to the navigator settings in initSetting.
     */
    private String mTtsId;
    private JMRotuePlanListnerImpl mRotuePlanListner;
    WalkNavigateHelper mWalkNavigateHelper;

    public BaiduNaviImpl(Context context, JMRotuePlanListnerImpl listener) {
        mContext = context;
        mRotuePlanListner = listener;
    }

    @Override
    public void startBikeNavi(JMLatLng startLatlng, JMLatLng endLatlng) {
        initBikeNavi(startLatlng, endLatlng);
    }

    @Override
    public void startWalkNavi(JMLatLng startLatlng, JMLatLng endLatlng) {
        initWalkNavi(startLatlng, endLatlng);
    }

    @Override
    public void startNavi(JMLatLng startLatlng, JMLatLng endLatlng, String appName, String ttsId) {
        // Turns on the navigator SDK's logging.
        BNOuterLogUtil.setLogSwitcher(true);
        mStartLatlng = startLatlng;
        mEndLatlng = endLatlng;
        mAppName = appName;
        mTtsId = ttsId;
        // The navigator is initialised only when the storage folder can be prepared; otherwise
        // nothing further happens and no listener callback fires.
        if (initDirs()) {
            initBaiduNavi();
        }
    }

    private void initBaiduNavi() {
        // Casts mContext to Activity, so driving navigation needs an Activity context; the outcome
        // arrives in naviInitListener.
        BaiduNaviManager.getInstance().init((Activity) mContext, mSDCardPath, mAppName, naviInitListener, null, null, null);
    }

    /**
     * Returns false when external storage is not mounted or creating the mAppName folder throws;
     * an existing folder is left untouched.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, mAppName);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private String getSdcardDir() {
        // Any state other than mounted, such as removed, gives null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Returns false at the first permission in authComArr that is not granted to this package, and
     * true only when all of them are granted.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = mContext.getPackageManager();
        for (String auth : authComArr) {
            int permission = pm.checkPermission(auth, mContext.getPackageName());
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs from initSuccess before any route is planned, so these settings apply to the navigation
     * that follows.
     */
    private void initSetting() {
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        BNaviSettingManager.setVoiceMode(1);
        BNaviSettingManager.setRealRoadCondition(1);
        BNaviSettingManager.setIsAutoQuitWhenArrived(true);
        Bundle bundle = new Bundle();
        bundle.putString("tts_app_id", mTtsId);
        BNaviSettingManager.setNaviSdkParam(bundle);
    }

    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coorType) {
        // On API 23 and above with a permission missing, the first call only sets
        // hasRequestComAuth and returns without planning; later calls notify perssionError and
        // then go on to plan.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasCompletePhoneAuth()) {
                if (!hasRequestComAuth) {
                    hasRequestComAuth = true;
                    return;
                }
                if (mRotuePlanListner != null) {
                    mRotuePlanListner.perssionError();
                }
            }
        }
        // Longitude is passed before latitude, followed by the point's address.
        BNRoutePlanNode sNode = new BNRoutePlanNode(mStartLatlng.longitude, mStartLatlng.latitude,
                mStartLatlng.address, null, coorType);
        BNRoutePlanNode eNode = new BNRoutePlanNode(mEndLatlng.longitude, mEndLatlng.latitude,
                mEndLatlng.address, null, coorType);
        // Start node first, then end node.
        List<BNRoutePlanNode> list = new ArrayList<>();
        list.add(sNode);
        list.add(eNode);
        // DemoRoutePlanListener keeps the start node so it can be forwarded to
        // MapNavigateActivity; navigation events go to eventListerner.
        BaiduNaviManager.getInstance().launchNavigator((Activity) mContext, list, 1, true,
                new DemoRoutePlanListener(sNode), eventListerner);
    }

    /**
     * Route planning starts only from engineInitSuccess. A failure callback and an exception
     * thrown while starting init are both reported as engineInitFail.
     */
    private void initBikeNavi(JMLatLng startLatlng, JMLatLng endLatlng) {
        Log.d(TAG, "startBikeNavi");
        try {
            BikeNavigateHelper.getInstance().initNaviEngine((Activity) mContext, new IBEngineInitListener() {
                @Override
                public void engineInitSuccess() {
                    Log.d(TAG, "BikeNavi engineInitSuccess");
                    if (mRotuePlanListner != null) {
                        mRotuePlanListner.engineInitSuccess();
                    }
                    // The anonymous listener captures the method's parameters, so the points are
                    // not stored in fields as in the driving path.
                    routePlanWithBikeParam(startLatlng, endLatlng);
                }

                @Override
                public void engineInitFail() {
                    if (mRotuePlanListner != null) {
                        mRotuePlanListner.engineInitFail();
                    }
                    Log.d(TAG, "BikeNavi engineInitFail");
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "startBikeNavi Exception");
            if (mRotuePlanListner != null) {
                mRotuePlanListner.engineInitFail();
            }
            e.printStackTrace();
        }
    }

    /**
     * Same flow as initBikeNavi, using the walk helper and routePlanWithWalkParam.
     */
    private void initWalkNavi(JMLatLng startLatlng, JMLatLng endLatlng) {
        Log.d(TAG, "startBikeNavi");
        try {
            WalkNavigateHelper.getInstance().initNaviEngine((Activity) mContext, new IWEngineInitListener() {
                @Override
                public void engineInitSuccess() {
                    Log.d(TAG, "WalkNavi engineInitSuccess");
                    if (mRotuePlanListner != null) {
                        mRotuePlanListner.engineInitSuccess();
                    }
                    routePlanWithWalkParam(startLatlng, endLatlng);
                }

                @Override
                public void engineInitFail() {
                    if (mRotuePlanListner != null) {
                        mRotuePlanListner.engineInitFail();
                    }
                    Log.d(TAG, "WalkNavi engineInitFail");
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "startBikeNavi Exception");
            if (mRotuePlanListner != null) {
                mRotuePlanListner.engineInitFail();
            }
            e.printStackTrace();
        }
    }

    /**
     * Both points go through Util.createLatLng. A thrown exception and the SDK failure callback
     * both report onRoutePlanFail, without the error detail.
     */
    private void routePlanWithBikeParam(JMLatLng startLatlng, JMLatLng endLatlng) {
        try {
            BikeNaviLaunchParam param = new BikeNaviLaunchParam().stPt(Util.createLatLng(startLatlng)).endPt(Util.createLatLng(endLatlng));
            BikeNavigateHelper.getInstance().routePlanWithParams(param, new IBRoutePlanListener() {
                @Override
                public void onRoutePlanStart() {
                    Log.d(TAG, "BikeNavi onRoutePlanStart");
                }

                @Override
                public void onRoutePlanSuccess() {
                    if (mRotuePlanListner != null) {
                        mRotuePlanListner.onRoutePlanSuccess();
                    }
                    Log.d(TAG, "BikeNavi onRoutePlanSuccess");
                    // Opens GuideActivity with type "bike" after the listener has been told of
                    // success.
                    Intent intent = new Intent();
                    intent.putExtra("type", "bike");
                    intent.setClass(mContext, GuideActivity.class);
                    mContext.startActivity(intent);
                }

                @Override
                public void onRoutePlanFail(BikeRoutePlanError error) {
                    if (mRotuePlanListner != null) {
                        mRotuePlanListner.onRoutePlanFail();
                    }
                    Log.d(TAG, "BikeNavi onRoutePlanFail");
                }
            });
        } catch (Exception e) {
            if (mRotuePlanListner != null) {
                mRotuePlanListner.onRoutePlanFail();
            }
        }
    }

    /**
     * Walk counterpart of routePlanWithBikeParam, launching GuideActivity with type "walk".
     */
    private void routePlanWithWalkParam(JMLatLng startLatlng, JMLatLng endLatlng) {
        try {
            WalkNaviLaunchParam param = new WalkNaviLaunchParam().stPt(Util.createLatLng(startLatlng)).endPt(Util.createLatLng(endLatlng));
            WalkNavigateHelper.getInstance().routePlanWithParams(param, new IWRoutePlanListener() {

                @Override
                public void onRoutePlanStart() {
                    Log.d(TAG, "WalkNavi onRoutePlanStart");
                }

                @Override
                public void onRoutePlanSuccess() {
                    Log.d("View", "onRoutePlanSuccess");
                    if (mRotuePlanListner != null) {
                        mRotuePlanListner.onRoutePlanSuccess();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("type", "walk");
                    intent.setClass(mContext, GuideActivity.class);
                    mContext.startActivity(intent);
                }

                @Override
                public void onRoutePlanFail(WalkRoutePlanError error) {
                    if (mRotuePlanListner != null) {
                        mRotuePlanListner.onRoutePlanFail();
                    }
                    Log.d(TAG, "WalkNavi onRoutePlanFail");
                }
            });
        } catch (Exception e) {
            if (mRotuePlanListner != null) {
                mRotuePlanListner.onRoutePlanFail();
            }
        }
    }

    /**
     * Instance field created when the object is built and handed to BaiduNaviManager in
     * initBaiduNavi.
     */
    BaiduNaviManager.NaviInitListener naviInitListener = new BaiduNaviManager.NaviInitListener() {
        @Override
        public void onAuthResult(int status, String msg) {
            String result = null;
            // Status 0 counts as a successful key check; the result is only logged and does not
            // change the flow.
            if (0 == status) {
                result = "key校验成功!";
            } else {
                result = "key校验失败, " + msg;
            }
            Log.i(TAG, result);
        }

        @Override
        public void initSuccess() {
            Log.i(TAG, "百度导航引擎初始化成功");
            initSetting();
            // Planning runs only if the manager also reports itself initialised; otherwise
            // initSuccess ends after applying settings without notifying the listener.
            if (BaiduNaviManager.isNaviInited()) {
                if (mRotuePlanListner != null) {
                    mRotuePlanListner.engineInitSuccess();
                }
                // Both nodes are tagged GCJ02, so the stored start and end points are read as
                // GCJ02 coordinates.
                routeplanToNavi(BNRoutePlanNode.CoordinateType.GCJ02);
            }
        }

        @Override
        public void initStart() {
            Log.i(TAG, "百度导航引擎初始化开始");
        }

        @Override
        public void initFailed() {
            // Init failure is only logged; the route plan listener is not told.
            Log.i(TAG, "百度导航引擎初始化失败");
        }
    };

    private BaiduNaviManager.NavEventListener eventListerner = new BaiduNaviManager.NavEventListener() {

        @Override
        public void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle) {
            // Every navigator event is forwarded unchanged to the BNEventHandler singleton.
            BNEventHandler.getInstance().handleNaviEvent(what, arg1, arg2, bundle);
        }
    };

    /**
     * Holds the start node of one launch so a successful plan can pass it on.
     */
    private class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
        private BNRoutePlanNode mBNRoutePlanNode = null;

        private DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Log.i(TAG, "算路成功");
            // The start node goes in as a Serializable extra under ROUTE_PLAN_NODE, and success is
            // reported after the activity is started.
            Intent intent = new Intent(mContext, MapNavigateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, (BNRoutePlanNode) mBNRoutePlanNode);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            if (mRotuePlanListner != null) {
                mRotuePlanListner.onRoutePlanSuccess();
            }
        }

        @Override
        public void onRoutePlanFailed() {
            Log.i(TAG, "算路失败");
            if (mRotuePlanListner != null) {
                mRotuePlanListner.onRoutePlanFail();
            }
        }
    }
}
