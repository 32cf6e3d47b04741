/*
 * Exercises the map library's in-app navigation, with a login screen used only as a host. A bike
 * route starts the guidance screen with type bike, a walk route to the same point starts nothing,
 * and a car route starts the navigator screen carrying its start node. A shared listener counts
 * successful plans. The guidance screen is finally opened with the bike intent and must stay open.
 */
package com.veltato.pet.owner.misc;

import android.content.Intent;
import android.os.Environment;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.fennovel.map.sdk.BaiduNaviImpl;
import com.fennovel.map.sdk.GuideActivity;
import com.fennovel.map.sdk.JMLatLng;
import com.fennovel.map.sdk.JMRotuePlanListnerImpl;
import com.fennovel.map.sdk.MapNavigateActivity;
import com.veltato.pet.owner.AppTest;
import com.veltato.pet.owner.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J77: the map library's in-app navigation, which nothing in the app calls yet: a caller's route plan
 * reaches the bike/walk guidance screen, and a car route the navigator screen with its start node.
 */
public class NavigationLibraryTest extends AppTest {

    @Test
    public void aRoutePlanReachesTheGuidanceScreen() {
        LoginActivity host = start(LoginActivity.class);
        // An array lets the anonymous listener count successes, since it cannot assign a local.
        final int[] planned = new int[1];
        JMRotuePlanListnerImpl listener = new JMRotuePlanListnerImpl() {
            @Override
            public void onRoutePlanSuccess() {
                planned[0]++;
            }
        };
        JMLatLng me = new JMLatLng(30.2741, 120.1551);
        me.address = "我的位置";
        JMLatLng pet = new JMLatLng(30.2801, 120.1611);
        pet.address = "旺财";

        new BaiduNaviImpl(host, listener).startBikeNavi(me, pet);
        settle();
        Intent bike = nextStarted(host);
        assertEquals(GuideActivity.class.getName(), bike.getComponent().getClassName());
        assertEquals("bike", bike.getStringExtra("type"));

        new BaiduNaviImpl(host, listener).startWalkNavi(me, me);
        settle();
        // Start and end are the same point, so no screen is queued.
        assertNull("a route to the same point is not planned", shadowOf(host).getNextStartedActivity());

        // External storage is reported mounted before the car route is asked for; the bike and
        // walk routes run without it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new BaiduNaviImpl(host, listener).startNavi(me, pet, "petNavi", "tts");
        settle();
        Intent car = nextStarted(host);
        assertEquals(MapNavigateActivity.class.getName(), car.getComponent().getClassName());
        BNRoutePlanNode start = (BNRoutePlanNode) car.getSerializableExtra(BaiduNaviImpl.ROUTE_PLAN_NODE);
        assertEquals("我的位置", start.getName());
        // Two plans succeed, the bike and car routes; the same-point walk adds nothing.
        assertEquals(2, planned[0]);

        GuideActivity guide = start(GuideActivity.class, bike);
        assertTrue(!guide.isFinishing());
    }
}
