/*
 * Tests the main map tab, the pet track screen, the hand-off to navigation apps, the straight-line
 * screen and track replay, against two owners that are created once for the whole class. Before
 * each test, the first owner is logged in, location permissions are granted, and static fields
 * that survive between tests are reset. After each test, the phone-position system properties are
 * cleared so that the default position applies again. Expected values come from the platform
 * through fix, track and tags, and map state is read by reflection from the map object's overlays,
 * which are split into pet markers, tag markers and polylines by the marker's boolean "tag" extra.
 * Opening the track screen through petTrack switches the token to the second owner for the rest of
 * that test.
 */
package com.veltato.pet.owner.pets;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.fennovel.basesevice.utils.CommonUtils;
import com.fennovel.basesevice.utils.DateUtils;
import com.fennovel.map.sdk.JMLatLng;
import com.fennovel.map.sdk.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltato.pet.owner.AppTest;
import com.veltato.pet.owner.MainApplication;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.entitys.resp.MainDevice;
import com.veltato.pet.owner.entitys.resp.MainPet;
import com.veltato.pet.owner.ui.activity.MainActivity;
import com.veltato.pet.owner.ui.activity.pet.PetTrackActivity;
import com.veltato.pet.owner.ui.activity.pet.PlayTrackActivity;
import com.veltato.pet.owner.ui.activity.pet.StraightTrackActivity;
import com.veltato.pet.owner.ui.fragment.main.MapFragment;
import com.veltato.pet.owner.ui.view.MapControlView;
import com.veltato.pet.owner.ui.view.MapPointBottomView;
import com.veltato.pet.owner.utils.MapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.veltato.pet.owner.pets.PetJobsTest.text;
import static com.veltato.pet.owner.pets.PetJobsTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map, its tags and controls, a pet's position, navigation, the straight line to the pet and track replay. */
public class MapTrackJobsTest extends AppTest {
    /** owner's pets are on the map; walker's tag reports twice a day, so its position holds still during a test. */
    static Owner owner, walker;
    /**
     * Pet ids returned by Owner.pet. The pet created with a null IMEI has no device bound, which
     * the track test uses to show the platform's refusal.
     */
    static long doudou, mimi, wangcai, tag;

    @BeforeClass
    public static void owner() throws IOException {
        owner = new Owner(platform, "13900000002");
        doudou = owner.pet("豆豆", "860000000000001", null, 2, 2);
        mimi = owner.pet("咪咪", "860000000000002", null, 1, 1);
        walker = new Owner(platform, "13900000004");
        tag = walker.pet("小点", "860000000000007", null, 1, 0);
        wangcai = walker.pet("旺财", null, null, 3, 0);
    }

    @Before
    public void logIn() throws ReflectiveOperationException {
        // The first owner is the default; petTrack and noEleventhTag switch the token when they
        // need another account.
        MainApplication.Companion.get().setToken(owner.token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // statics that outlive a test: the tap filter's last tap and MapUtil's application
        setStatic(CommonUtils.class, "sLastClickTime", -800L);
        // Robolectric creates a new Application for every test, so MapUtil's stored context is
        // pointed at the current one.
        setStatic(MapUtil.class, "mContext", RuntimeEnvironment.getApplication());
    }

    @After
    public void phoneBackHome() {
        // Tests that move the phone set these properties; clearing them returns the next test to
        // the default position.
        System.clearProperty("pet.location.lat");
        System.clearProperty("pet.location.lng");
    }

    @Test
    public void allPetsOnTheMapAndTheTappedOnesDetail() {
        View map = mapTab();
        TextureMapView view = map.findViewById(R.id.map);
        // The first owner has two pets, so two pet markers are expected.
        idleUntil(() -> petMarkers(view).size() == 2);
        for (Marker m : petMarkers(view)) {
            tapOn(view, m);
            // The marker's "marker" extra holds the pet id, which picks the expected name.
            String name = m.getExtraInfo().getLong("marker") == doudou ? "豆豆" : "咪咪";
            assertEquals(View.VISIBLE, map.findViewById(R.id.map_detail_view).getVisibility());
            // The detail view shows the pet's name followed by a bar.
            assertTrue(textOf(map.findViewById(R.id.map_detail_view)), textOf(map.findViewById(R.id.map_detail_view)).contains(name + "|"));
        }
        // the popup's alarm row opens that pet's alarm history
        map.findViewById(R.id.home_list_func_alarm).performClick();
        // Either name is accepted, because the last marker tapped depends on the overlay order.
        Intent alarms = nextStarted((Activity) map.getContext());
        assertTrue(((MainPet) alarms.getSerializableExtra("pet")).getName().matches("豆豆|咪咪"));
    }

    @Test
    public void addRenameAndDeleteAMapTag() throws IOException {
        View map = mapTab();
        TextureMapView view = map.findViewById(R.id.map);
        idleUntil(() -> petMarkers(view).size() == 2);
        // The tag button switches the map into add mode and asks, by toast, for a tap on the map.
        map.findViewById(R.id.txt_tag).performClick();
        assertEquals("点击地图添加标签", ShadowToast.getTextOfLatestToast());
        tap(view, 100, 200);
        EditText name = popup().findViewById(R.id.clear_edit);
        // Confirming with an empty name is refused with a toast, and the dialog stays open.
        popup().findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入标签名称", ShadowToast.getTextOfLatestToast());
        name.setText("家");
        popup().findViewById(R.id.btn_confirm).performClick();
        // Adding a tag must not remove the pet markers, so both counts are checked together.
        idleUntil(() -> tagMarkers(view).size() == 1 && petMarkers(view).size() == 2);
        assertEquals("家", tags(owner).get(0).getAsJsonObject().get("name").getAsString());
        // The tag's stored latitude equals the projection of the tapped screen point, to within
        // 1e-9.
        LatLng tapped = view.getMap().getProjection().fromScreenLocation(new android.graphics.Point(100, 200));
        assertEquals(tapped.latitude, tags(owner).get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-9);

        tapOn(view, tagMarkers(view).get(0));
        assertEquals("家", text((Activity) map.getContext(), R.id.txt_tag_name));
        map.findViewById(R.id.tag_edit).performClick();
        EditText rename = popup().findViewById(R.id.clear_edit);
        assertEquals("家", rename.getText().toString());
        rename.setText("公园");
        popup().findViewById(R.id.btn_confirm).performClick();
        // The first wait sees the rename reach the platform; the second sees the map redrawn with
        // still just one tag marker.
        idleUntil(() -> tags(owner).get(0).getAsJsonObject().get("name").getAsString().equals("公园"));
        idleUntil(() -> tagMarkers(view).size() == 1);

        tapOn(view, tagMarkers(view).get(0));
        map.findViewById(R.id.tag_delete).performClick();
        // The confirm dialog's right button deletes the tag, both on the platform and from the
        // map.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idleUntil(() -> tags(owner).size() == 0 && tagMarkers(view).isEmpty());
    }

    @Test
    public void noEleventhTag() throws IOException {
        Owner full = new Owner(platform, "13900000003");
        // Ten tags are created straight through the platform API, bypassing the screen.
        for (int i = 1; i <= 10; i++) full.call("/marker/createMarker.api", full.token, "{\"name\":\"标签" + i + "\",\"lat\":30.27,\"lng\":120.1" + i + "}");
        // The map is opened as this third owner.
        MainApplication.Companion.get().setToken(full.token);
        View map = mapTab();
        TextureMapView view = map.findViewById(R.id.map);
        idleUntil(() -> tagMarkers(view).size() == 10);
        map.findViewById(R.id.txt_tag).performClick();
        assertEquals("最多只能添加10个标签", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((MapControlView) map.findViewById(R.id.map_control_view)).getCurrenMode());
        // The refused tap adds no marker.
        assertEquals(10, tagMarkers(view).size());
    }

    @Test
    public void locateMeAndSwitchToSatellite() throws ReflectiveOperationException {
        View map = mapTab();
        TextureMapView view = map.findViewById(R.id.map);
        idleUntil(() -> petMarkers(view).size() == 2);
        // The location button moves the map to exactly the phone position set here.
        System.setProperty("pet.location.lat", "31.2304");
        System.setProperty("pet.location.lng", "121.4737");
        map.findViewById(R.id.btn_location).performClick();
        settle();
        assertEquals(31.2304, view.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(121.4737, view.getMap().getMapStatus().target.longitude, 1e-9);

        CheckBox type = map.findViewById(R.id.txt_2d);
        type.performClick();
        // mMapType is read by reflection because the map object offers no getter for it.
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, (int) getField(view.getMap(), "mMapType"));
        assertEquals("卫星", type.getText().toString());
        type.performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, (int) getField(view.getMap(), "mMapType"));
        assertEquals("2D", type.getText().toString());
    }

    @Test
    public void petsLatestPositionAndDistance() throws IOException {
        PetTrackActivity track = petTrack();
        // The expected position comes from the platform, using the second owner's token.
        JsonObject fix = fix(tag);
        TextureMapView view = track.findViewById(R.id.map);
        assertEquals(1, petMarkers(view).size());
        assertEquals(fix.get("latitude").getAsDouble(), petMarkers(view).get(0).getPosition().latitude, 1e-9);
        assertEquals("小点", text(track, R.id.txt_name));
        assertEquals("IMEI：860000000000007", text(track, R.id.txt_imei));
        idleUntil(() -> "浙江省杭州市西湖区".equals(text(track, R.id.home_track_address)));
        // The seconds part of the time is optional in the expected format.
        assertTrue(text(track, R.id.home_track_time).matches("定位时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d(:\\d\\d)?"));
        // the phone is at the location default, 0.8 km away; a tag (device type 3) has no light to flash
        assertEquals("距您0.8km", text(track, R.id.home_track_distance));
        assertEquals(View.GONE, track.findViewById(R.id.btn_flash).getVisibility());
        // coming back to the screen fetches the position again and keeps one marker
        ActivityController<PetTrackActivity> again = Robolectric.buildActivity(PetTrackActivity.class,
                new Intent().putExtra("id", tag).putExtra("imei", "860000000000007")).setup();
        settle();
        // Resuming fetches the position again. A count of one marker shows the old marker is
        // replaced, not added to.
        again.pause().resume();
        settle();
        assertEquals(1, petMarkers(again.get().findViewById(R.id.map)).size());

        // a pet without a collar has no position: the platform's reason is shown
        PetTrackActivity none = start(PetTrackActivity.class, new Intent().putExtra("id", wangcai));
        idleUntil(() -> textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("设备未绑定"));
        // The name stays empty because no position arrived.
        assertEquals("", text(none, R.id.txt_name));
    }

    @Test
    public void navigateToThePetInAnotherMapApp() throws IOException {
        PetTrackActivity noApps = petTrack();
        // With no map app installed, only a toast is shown and no picker opens.
        navigation(noApps);
        assertEquals("没有可用地图", ShadowToast.getTextOfLatestToast());

        for (String pkg : new String[]{"com.google.android.apps.maps", "com.autonavi.minimap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        PetTrackActivity track = petTrack();
        JsonObject fix = fix(tag);
        // The expected URIs carry the fix's coordinates in Double.toString form, unconverted.
        String lat = String.valueOf(fix.get("latitude").getAsDouble()), lng = String.valueOf(fix.get("longitude").getAsDouble());

        ListView apps = navigation(track).findViewById(R.id.lv_map_list);
        assertEquals(2, apps.getAdapter().getCount());
        // The picker lists the installed apps with the Google entry first and the other app
        // second, matching the item positions clicked.
        apps.performItemClick(null, 0, 0);
        Intent google = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?daddr=" + lat + "," + lng, google.getDataString());
        assertEquals("com.google.android.apps.maps", google.getComponent().getPackageName());
        assertEquals("正在打开谷歌地图", ShadowToast.getTextOfLatestToast());

        apps = navigation(track).findViewById(R.id.lv_map_list);
        apps.performItemClick(null, 1, 1);
        Intent gaode = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The URI names this app through sourceApplication and targets that map app's package
        // directly.
        assertEquals("androidamap://navi?sourceApplication=宠物守护&lat=" + lat + "&lon=" + lng + "&dev=0&style=2", gaode.getDataString());
        assertEquals("com.autonavi.minimap", gaode.getPackage());
    }

    @Test
    public void straightLineToThePetRefreshedEveryMinute() throws IOException, ReflectiveOperationException {
        PetTrackActivity track = petTrack();
        track.findViewById(R.id.btn_nav).performClick();
        // select1 in the navigation popup opens the straight-line screen.
        popup().findViewById(R.id.select1).performClick();
        Intent toLine = nextStarted(track);
        assertEquals(StraightTrackActivity.class.getName(), toLine.getComponent().getClassName());
        JsonObject fix = fix(tag);
        double petLat = fix.get("latitude").getAsDouble(), petLng = fix.get("longitude").getAsDouble();

        // The phone is placed 0.05° north of the pet at the same longitude: 0.05 × 111.19 km ≈
        // 5.56 km, shown as 5.6.
        System.setProperty("pet.location.lat", String.valueOf(petLat + 0.05));
        System.setProperty("pet.location.lng", String.valueOf(petLng));
        StraightTrackActivity line = start(StraightTrackActivity.class, toLine);
        TextureMapView view = line.findViewById(R.id.map);
        idleUntil(() -> lines(view).size() == 1);
        assertEquals("5.6", text(line, R.id.total_distance));
        // The polyline runs from the pet, as its first point, to the phone, as its second.
        List<LatLng> points = getField(lines(view).get(0), "mPoints");
        assertEquals(petLat, points.get(0).latitude, 1e-9);
        assertEquals(petLat + 0.05, points.get(1).latitude, 1e-9);

        // a minute later the phone has moved on: distance and line follow
        System.setProperty("pet.location.lat", String.valueOf(petLat + 0.1));
        // Sixty seconds of looper time trigger the periodic refresh, which reads the new phone
        // position: 0.1° ≈ 11.12 km, shown as 11.1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The line is replaced, not added to, and its end is exactly the property value, so == is
        // used on purpose.
        idleUntil(() -> "11.1".equals(text(line, R.id.total_distance)) && lines(view).size() == 1
                && ((List<LatLng>) getField(lines(view).get(0), "mPoints")).get(1).latitude == petLat + 0.1);
    }

    @Test
    public void replayYesterdaysTrack() throws IOException {
        PlayTrackActivity play = start(PlayTrackActivity.class, new Intent().putExtra("pet",
                new MainPet(doudou, "豆豆", null, -1, -1, -1, new MainDevice(1, "860000000000001"))));
        settle();
        // The time panel is opened only when its toggle is showing.
        if (play.findViewById(R.id.tv_choose_time).isShown()) play.findViewById(R.id.tv_choose_time).performClick();
        // This preset is expected to cover yesterday from 00:00:00 to 23:59:59, the same window
        // queried below.
        play.findViewById(R.id.common_layout_radi4).performClick();
        play.findViewById(R.id.device_trace_button_confirm).performClick();

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -1);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        JsonArray points = track(doudou, date + " 00:00:00", date + " 23:59:59");
        // The count shown must equal the number of points the platform returns for that window.
        idleUntil(() -> text(play, R.id.tv_track_distance).endsWith("定位：" + points.size() + "个"));
        double km = 0;
        // Sums haversine distances between consecutive points. The shown total must lie within
        // 0.06 km of that sum.
        for (int i = 1; i < points.size(); i++) km += haversineKm(points.get(i - 1).getAsJsonObject(), points.get(i).getAsJsonObject());
        String shown = text(play, R.id.tv_track_distance).replaceAll("轨迹总长度：([0-9.]+)km.*", "$1");
        assertEquals(km, Double.parseDouble(shown), 0.06);
        // The time shown is that of the last point, whose time field holds epoch milliseconds.
        String last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(points.get(points.size() - 1).getAsJsonObject().get("time").getAsLong()));
        assertEquals("定位时间：" + last, text(play, R.id.txt_time));
        assertTrue(play.findViewById(R.id.img_play).isEnabled());
    }

    @Test
    public void trackPeriodAtMostTenDaysWithinSixMonths() {
        PlayTrackActivity play = start(PlayTrackActivity.class, new Intent().putExtra("pet",
                new MainPet(doudou, "豆豆", null, -1, -1, -1, new MainDevice(1, "860000000000001"))));
        settle();
        if (play.findViewById(R.id.tv_choose_time).isShown()) play.findViewById(R.id.tv_choose_time).performClick();
        // a start or an end a year back is refused in its picker, and confirm keeps today's period
        yearBack(play, R.id.device_trace_start_text);
        assertEquals("仅保存最近6个月的轨迹", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        play.findViewById(R.id.device_trace_button_confirm).performClick();
        // Confirming right after the refused pick shows no toast, so the refused date did not
        // replace the period.
        assertEquals(0, ShadowToast.shownToastCount());
        idleUntil(() -> !play.getMProgressDialog().isShowing());
        yearBack(play, R.id.device_trace_end_text);
        assertEquals("仅保存最近6个月的轨迹", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        play.findViewById(R.id.device_trace_button_confirm).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        idleUntil(() -> !play.getMProgressDialog().isShowing());
        // 20 days back to now, as the panel hands a period on: more than 10 days
        MapPointBottomView.IEventListener panel = getField(play.findViewById(R.id.choose_time_view), "mEventListener");
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A period of twenty days is over the ten-day limit and is refused by toast.
        panel.selectTime(minute.format(new Date(System.currentTimeMillis() - 20 * 86400000L)), minute.format(new Date()));
        assertEquals("最多只能查询10天的轨迹", ShadowToast.getTextOfLatestToast());
        // start and end are compared on the 24-hour clock: 12:30 is after 09:00
        assertTrue(DateUtils.compareDate("2024-05-01 12:30", "2024-05-01 09:00"));
    }

    @Test
    public void distanceAndTrackLengthInMetresOrKilometres() throws IOException {
        JsonObject fix = fix(tag);
        double lat = fix.get("latitude").getAsDouble();
        // Each case moves the phone north of the tag by a number of degrees. 0.0005° ≈ 55.6 m
        // shows as 55m; 0.0009° ≈ 100.1 m switches to km, shown as 0.1km; 0.05° ≈ 5.56 km shows as
        // 5.6km.
        String[][] cases = {{"0.0005", "距您55m"}, {"0.0009", "距您0.1km"}, {"0.05", "距您5.6km"}};
        for (String[] c : cases) {
            System.setProperty("pet.location.lat", String.valueOf(lat + Double.parseDouble(c[0])));
            // The longitude is taken as a string straight from the fix, so the offset is purely
            // north-south.
            System.setProperty("pet.location.lng", fix.get("longitude").getAsString());
            PetTrackActivity track = petTrack();
            assertEquals(c[1], text(track, R.id.home_track_distance));
        }
        // yesterday's track of a tag reporting twice a day: one short leg of 33 m
        PlayTrackActivity play = start(PlayTrackActivity.class, new Intent().putExtra("pet",
                new MainPet(tag, "小点", null, -1, -1, -1, new MainDevice(7, "860000000000007"))));
        settle();
        play.findViewById(R.id.common_layout_radi4).performClick();
        play.findViewById(R.id.device_trace_button_confirm).performClick();
        // The tag's track for yesterday is one leg, shown in metres.
        idleUntil(() -> text(play, R.id.tv_track_distance).startsWith("轨迹总长度：33m"));
    }

    @Test
    public void coordinatesConvertBetweenGcj02AndBd09() {
        JMLatLng gcj = new JMLatLng(22.5333, 113.9305);
        JMLatLng bd = Util.gcj02covertToBd09(gcj);
        // The SDK's own conversion from COMMON (GCJ-02) to BD-09 is the reference, and Util must
        // match it to within 1e-9.
        LatLng sdk = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(22.5333, 113.9305)).convert();
        assertEquals(sdk.latitude, bd.latitude, 1e-9);
        assertEquals(sdk.longitude, bd.longitude, 1e-9);
        // The shift is large enough that skipping the conversion would fail the test.
        assertTrue(Math.abs(bd.latitude - gcj.latitude) > 0.002 && Math.abs(bd.longitude - gcj.longitude) > 0.005);
        // and back, as the web page's location is handed on
        JMLatLng back = Util.convertBaiduToHX(bd);
        // The reverse conversion is approximate, so the round trip is checked to within 2e-6.
        assertEquals(22.5333, back.latitude, 2e-6);
        assertEquals(113.9305, back.longitude, 2e-6);
        // GPS (WGS-84) points are shifted by the converter the same way the SDK does
        LatLng gps = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(30.2741, 120.1551)).convert();
        JMLatLng mine = Util.gpsConversion(new JMLatLng(30.2741, 120.1551));
        assertEquals(gps.latitude, mine.latitude, 1e-9);
        assertEquals(gps.longitude, mine.longitude, 1e-9);
        // 0.0005° of latitude is about 0.05559 km, the same offset as the 55m case in the distance
        // test.
        assertEquals(0.05559, Util.getDistance(new JMLatLng(30.0, 120.0), new JMLatLng(30.0005, 120.0)), 1e-4);
    }

    // ---------------------------------------------------------------- helpers

    /** MainActivity on its map tab; returns the map fragment's view. */
    static View mapTab() {
        MainActivity main = start(MainActivity.class);
        // The tab is opened by a tap, the way a user opens it, and the looper is settled before
        // the fragment is looked up.
        main.findViewById(R.id.tab_map).performClick();
        settle();
        // The first MapFragment among the activity's fragments supplies the view that is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MapFragment) return f.getView();
        throw new AssertionError("no map tab");
    }

    /** The walker's tag on PetTrackActivity, as the map popup's "track" row opens it. */
    static PetTrackActivity petTrack() {
        // This changes the token for the rest of the calling test, not just for this screen.
        MainApplication.Companion.get().setToken(walker.token);
        PetTrackActivity track = start(PetTrackActivity.class, new Intent().putExtra("id", tag).putExtra("imei", "860000000000007"));
        // Returns once the name and the distance have both been filled in, so the position and the
        // phone distance have arrived.
        idleUntil(() -> !text(track, R.id.txt_name).isEmpty() && !text(track, R.id.home_track_distance).isEmpty());
        return track;
    }

    /** PetTrack's "nav" then "地图导航": the map-app picker's view, if one opened. */
    static View navigation(PetTrackActivity track) {
        track.findViewById(R.id.btn_nav).performClick();
        // If no map app is installed, no picker opens, and popup() returns the newest popup there
        // is, which is still the navigation popup.
        popup().findViewById(R.id.select2).performClick();
        return popup();
    }

    /**
     * Opens the date dialog for the given field, moves its year wheel back by one, and confirms.
     * The wheel's current item must be above 0.
     */
    static void yearBack(Activity a, int field) {
        a.findViewById(field).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        com.veltato.comm.date.wheelview.views.WheelView year = d.findViewById(R.id.views_year);
        year.setCurrentItem(year.getCurrentItem() - 1);
        d.findViewById(R.id.id_right_ok_text).performClick();
    }

    static View popup() {
        // The latest popup shown in the application. If none was ever shown, getContentView fails
        // with a NullPointerException.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w.getContentView();
    }

    JsonObject fix(long pet) throws IOException {
        // Uses the second owner's token, so only that owner's pets, such as the tag, can be
        // queried.
        return walker.call("/location/getLocationPet.api", walker.token, "{\"id\":" + pet + "}").getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("location");
    }

    JsonArray track(long pet, String from, String to) throws IOException {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Times are parsed in the default time zone into epoch milliseconds and queried with
            // the first owner's token.
            return owner.call("/location/queryTracks", owner.token, "{\"id\":" + pet + ",\"startTime\":" + f.parse(from).getTime()
                    + ",\"endTime\":" + f.parse(to).getTime() + "}").getAsJsonObject().getAsJsonArray("data");
        } catch (java.text.ParseException e) {
            // A malformed date is a mistake in the test, so it is turned into an assertion
            // failure.
            throw new AssertionError(e);
        }
    }

    static JsonArray tags(Owner o) throws IOException {
        return o.call("/marker/queryList.api", o.token, "{}").getAsJsonObject().getAsJsonArray("data");
    }

    static double haversineKm(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(a.get("latitude").getAsDouble()), la2 = Math.toRadians(b.get("latitude").getAsDouble());
        double dLng = Math.toRadians(b.get("longitude").getAsDouble() - a.get("longitude").getAsDouble());
        // The haversine term for the two points; the result below is 2·R·asin(√h) with R = 6371
        // km. Example: 0.05° of latitude gives ≈ 5.56 km.
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** Taps the map view at a screen point (a single tap is confirmed after the double-tap timeout). */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after touching down, at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms is longer than Android's default 300 ms double-tap timeout, so the single tap is
        // delivered before the method returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void tapOn(TextureMapView view, Marker m) {
        // Projects the marker's coordinate to a screen point; the tap lands 2 px above it.
        android.graphics.Point p = view.getMap().getProjection().toScreenLocation(m.getPosition());
        tap(view, p.x, p.y - 2);
    }

    static List<Object> overlays(TextureMapView view) {
        // A copy, so the caller's loop is unaffected if the map changes its overlays meanwhile.
        return new ArrayList<>((List<?>) getField(view.getMap(), "mOverlays"));
    }

    static List<Marker> petMarkers(TextureMapView view) {
        List<Marker> out = new ArrayList<>();
        for (Object o : overlays(view))
            if (o instanceof Marker && ((Marker) o).getExtraInfo() != null && !((Marker) o).getExtraInfo().getBoolean("tag")) out.add((Marker) o);
        return out;
    }

    static List<Marker> tagMarkers(TextureMapView view) {
        List<Marker> out = new ArrayList<>();
        for (Object o : overlays(view))
            if (o instanceof Marker && ((Marker) o).getExtraInfo() != null && ((Marker) o).getExtraInfo().getBoolean("tag")) out.add((Marker) o);
        return out;
    }

    static List<Polyline> lines(TextureMapView view) {
        List<Polyline> out = new ArrayList<>();
        for (Object o : overlays(view)) if (o instanceof Polyline) out.add((Polyline) o);
        return out;
    }

    /** A stand-in's field that the app never reads (the real map SDK keeps it to itself). */
    @SuppressWarnings("unchecked")
    static <T> T getField(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own class, so a field declared in a
            // superclass fails with an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // The cast is unchecked. A wrong T shows up as a ClassCastException at the caller, not
            // here.
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // With a null target, only static fields can be set.
        f.set(null, value);
    }
}
