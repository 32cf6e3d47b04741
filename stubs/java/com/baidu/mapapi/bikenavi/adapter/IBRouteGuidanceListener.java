// Stand-in for the Baidu bike navigation SDK's IBRouteGuidanceListener: guidance updates during navigation.
package com.baidu.mapapi.bikenavi.adapter;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.bikenavi.model.BikeRouteDetailInfo;
import com.baidu.mapapi.bikenavi.model.RouteGuideKind;

/**
 * Of these callbacks, the stub BikeNavigateHelper calls only onRemainDistanceUpdate,
 * onRemainTimeUpdate and onArriveDest.
 */
public interface IBRouteGuidanceListener {
    void onRouteGuideIconUpdate(Drawable icon);

    void onRouteGuideKind(RouteGuideKind kind);

    void onRoadGuideTextUpdate(CharSequence text, CharSequence text1);

    void onRemainDistanceUpdate(CharSequence distance);

    void onRemainTimeUpdate(CharSequence time);

    void onGpsStatusChange(CharSequence text, Drawable icon);

    void onRoutePlanYawing(CharSequence text, Drawable icon);

    void onReRouteComplete();

    void onArriveDest();

    void onVibrate();

    void onRouteFarAway(CharSequence text, Drawable icon);

    void onGetRouteDetailInfo(BikeRouteDetailInfo info);
}
