/*
 * Drives the library's widgets through real app screens under Robolectric, against the platform
 * server: an alert dialog, bottom and selector pops, a map-choice pop, a string list dialog, two
 * date pickers, and the map screen with its location and geocoding calls. Wheel pickers are turned
 * by synthetic touch through drag and turnTo, and range chains these for the two-sided step
 * picker. Each test relies on MiscTest's fresh owner with three pets, two of them on collars. It
 * also relies on settle, run and waitFor to let the main looper and the network catch up before
 * anything is asserted.
 */
package com.veltato.pet.owner.misc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.fennovel.basesevice.view.LinearItemView;
import com.fennovel.basesevice.view.dialog.StringListDialog;
import com.fennovel.map.sdk.JMLatLng;
import com.fennovel.map.sdk.Util;
import com.fennovel.map.sdk.listener.IGetAddressCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.veltato.comm.date.DateSelectDialog;
import com.veltato.comm.date.DateSelectSprotDialog;
import com.veltato.comm.date.wheelview.views.WheelView;
import com.veltato.comm.dialog.MyAlertDialog;
import com.veltato.comm.popupwindow.MySelectorPop;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.entitys.resp.BidRecord;
import com.veltato.pet.owner.ui.activity.MainActivity;
import com.veltato.pet.owner.ui.activity.WebActivity;
import com.veltato.pet.owner.ui.activity.business.BidDetailActivity;
import com.veltato.pet.owner.ui.activity.business.CertificateRegisterActivity;
import com.veltato.pet.owner.ui.activity.business.CertificateYearBidActivity;
import com.veltato.pet.owner.ui.activity.pet.AddPetActivity;
import com.veltato.pet.owner.ui.activity.pet.EditPetActivity;
import com.veltato.pet.owner.ui.activity.pet.PetTrackActivity;
import com.veltato.pet.owner.ui.fragment.main.TabDeviceListFragment;
import com.veltato.pet.owner.ui.view.AddImgView;
import com.veltato.pet.owner.utils.GlobalData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J75–J76: the library's dialogs, pops and date pickers, and the map, location and geocoding wrapper. */
public class LibraryWidgetsTest extends MiscTest {

    /** Drags the wheel by rows items (positive: towards later items) with a slow finger, as a user would. */
    static void drag(WheelView wheel, int rows) {
        // Zero rows sends no gesture at all, so a wheel already on the right item is left
        // untouched.
        if (rows == 0) return;
        // Row height is read from the first child, so the wheel must already be laid out with at
        // least one item; the gesture starts at the wheel's centre.
        int h = wheel.getChildAt(0).getHeight(), x = wheel.getWidth() / 2, y = wheel.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two moves per row, each half a row further and 500 ms after the last, keep the finger
        // slow; for rows = 3 the six moves end at y - 3h.
        int steps = Math.abs(rows) * 2;
        // Positive rows move the finger up (y falls), which brings later items into place;
        // negative rows move it down.
        for (int i = 1; i <= steps; i++)
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500L * i, MotionEvent.ACTION_MOVE, x, y - Integer.signum(rows) * i * h / 2f, 0));
        // The finger lifts where the last move ended, one more second later, so the release adds
        // no extra travel.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500L * steps + 1000, MotionEvent.ACTION_UP, x, y - rows * h, 0));
    }

    /** Turns the year, month and day wheels of a date picker to day. */
    static void turnTo(Dialog picker, Calendar day) {
        // Wheel indices count years from 1970, months from 0 as Calendar.MONTH does, and days from
        // 0 for day 1; each wheel is dragged by the gap between target and current index, so a
        // year five after 1970, with the wheel on item 2, drags 3 rows.
        WheelView year = picker.findViewById(R.id.views_year), month = picker.findViewById(R.id.views_month), date = picker.findViewById(R.id.views_date);
        drag(year, day.get(Calendar.YEAR) - 1970 - year.getCurrentItem());
        drag(month, day.get(Calendar.MONTH) - month.getCurrentItem());
        drag(date, day.get(Calendar.DAY_OF_MONTH) - 1 - date.getCurrentItem());
    }

    /**
     * Each call reads the clock afresh, and Calendar.add rolls over month and year ends, so
     * daysFromToday(1) on the last day of a year lands in the next year.
     */
    static Calendar daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    @Test
    public void dialogsAndPopsConfirmCancelAndChoose() throws Exception {
        // MyAlertDialog: cancelling the revoke question leaves the application pending.
        api("/business/apply/add.api", "{\"petId\":" + petId("旺财") + ",\"organizationId\":1,\"type\":0,\"immuneNum\":\"IM1\",\"immuneImgList\":[]}");
        // The owner is new, so the only application is the first row of the page; its JSON is
        // turned into a BidRecord so the detail screen opens on it.
        JsonObject pending = api("/business/apply/queryPage.api", "{}").getAsJsonArray("data").get(0).getAsJsonObject();
        Bundle extras = new Bundle();
        extras.putSerializable("detail", new Gson().fromJson(pending, BidRecord.class));
        BidDetailActivity detail = start(BidDetailActivity.class, new Intent().putExtras(extras));
        detail.findViewById(R.id.btn_submit).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question instanceof MyAlertDialog);
        assertTrue(text(question.getWindow().getDecorView()).contains("确定撤销申请?"));
        // The left button is the cancel choice here; a state still 0 when read back shows the
        // application was not revoked.
        question.findViewById(R.id.btn_left).performClick();
        settle();
        assertFalse(question.isShowing());
        assertEquals(0, api("/business/apply/queryPage.api", "{}").getAsJsonArray("data").get(0).getAsJsonObject().get("state").getAsInt());

        // CommBottmPop: two options and a cancel row; the camera option asks for a photo file.
        CertificateYearBidActivity review = start(CertificateYearBidActivity.class);
        // ll_add is looked up inside the image strip, so the clicks hit the strip's own add
        // button.
        View add = review.findViewById(R.id.add_img_view).findViewById(R.id.ll_add);
        add.performClick();
        settle();
        View sheet = popup().getContentView();
        assertEquals("拍照\n从相册选择\n取消\n", text(sheet));
        sheet.findViewById(R.id.cancel).performClick();
        assertFalse(popup().isShowing());
        // Cancelling must start nothing, so no camera or gallery intent is queued.
        assertNull(shadowOf(review).getNextStartedActivity());
        add.performClick();
        settle();
        popup().getContentView().findViewById(R.id.select1).performClick();
        Intent camera = nextStarted(review);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write into the app's temporary image folder through EXTRA_OUTPUT.
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().contains("/PetOwnerImg/temp/"));
        // A strip that allows one image hides its add button at the first.
        AddImgView strip = review.findViewById(R.id.add_img_view);
        // With room for one image, adding a first image fills the strip, so the add button goes
        // GONE.
        strip.setMaxImg(1);
        strip.addData("a.png");
        assertEquals(View.GONE, add.getVisibility());

        // MySelectorPop: cancel keeps the field empty, confirm fills it.
        CertificateRegisterActivity register = start(CertificateRegisterActivity.class);
        LinearItemView registry = register.findViewById(R.id.tv_registry);
        registry.performClick();
        popup().getContentView().findViewById(R.id.txt_cancel).performClick();
        // Cancelling leaves the right text empty; the second attempt picks the station through
        // BusinessJobsTest.choose, which the business tests share.
        assertEquals("", registry.getRightTrimText());
        registry.performClick();
        BusinessJobsTest.choose("深圳市福田区动物防疫站");
        assertEquals("深圳市福田区动物防疫站", registry.getRightTrimText());
        // After a show with shadow is closed, a plain show dims the screen again.
        MySelectorPop wheel = new MySelectorPop(register, registry, new String[]{"一"}, null);
        wheel.showSelectorWithShadow();
        popup().getContentView().findViewById(R.id.txt_cancel).performClick();
        wheel.showSelector();
        assertEquals(0.5f, register.getWindow().getAttributes().alpha, 0f);

        // MyCommonPop: the map choice closes when its background is tapped.
        shadowOf(register.getPackageManager()).installPackage(PushUpdateJobsTest.pkg("com.autonavi.minimap"));
        // The bridge registered as "android" on the web view is called directly, as a page script
        // would call it, to open the map choice.
        WebActivity web = start(WebActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", platform.baseUrl() + "/static/app/problem.html"));
        ((WebActivity.JsToAndroid) shadowOf((android.webkit.WebView) web.findViewById(R.id.mWebView)).getJavascriptInterface("android")).navigation(114.06, 22.55);
        View maps = popup().getContentView();
        assertEquals(1, ((ListView) maps.findViewById(R.id.lv_map_list)).getAdapter().getCount());
        // Tapping popup_root, the pop's background, rather than a list row is what closes it.
        maps.findViewById(R.id.popup_root).performClick();
        assertFalse(popup().isShowing());

        // StringListDialog: a pet with a collar offers edit and unbind; edit opens the editor.
        MainActivity main = start(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.tab_device)).setChecked(true);
        // devices is reassigned in the loop, so it is copied into deviceList for the lambda, which
        // needs an effectively final local.
        View devices = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TabDeviceListFragment) devices = f.getView();
        View deviceList = devices;
        // Only 旺财 and 咪咪 have collars, so two rows means the device list has loaded.
        waitFor(() -> rows(deviceList).size() == 2);
        row(devices, "旺财").performLongClick();
        // run(100) lets the looper process the long press before the latest dialog is read.
        run(100);
        Dialog choices = ShadowDialog.getLatestDialog();
        assertTrue(choices instanceof StringListDialog);
        assertEquals("编辑\n解绑\n", text(choices.getWindow().getDecorView()));
        rows(choices.getWindow().getDecorView()).get(0).performClick();
        assertFalse(choices.isShowing());
        // The test waits until an activity is queued rather than reading it at once.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(EditPetActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // DateSelectDialog: a birthday tomorrow is refused, one two years ago is taken.
        AddPetActivity addPet = start(AddPetActivity.class);
        addPet.findViewById(R.id.txt_pet_age).performClick();
        Dialog birthday = ShadowDialog.getLatestDialog();
        assertTrue(birthday instanceof DateSelectDialog);
        run(100);
        // Tomorrow can be picked only when it falls in the current year, because the year wheel
        // stops there; on the last day of a year this check is skipped.
        if (daysFromToday(1).get(Calendar.YEAR) == daysFromToday(0).get(Calendar.YEAR)) { // the wheels end with this year
            turnTo(birthday, daysFromToday(1));
            birthday.findViewById(R.id.id_right_ok_text).performClick();
            assertTrue(ShadowToast.showedToast("结束时间不能晚于今天"));
            assertTrue(birthday.isShowing());
        }
        // A birthday exactly two years back is accepted: it closes the dialog and fills the age
        // field with 2岁.
        Calendar twoYearsAgo = daysFromToday(0);
        twoYearsAgo.add(Calendar.YEAR, -2);
        turnTo(birthday, twoYearsAgo);
        birthday.findViewById(R.id.id_right_ok_text).performClick();
        assertFalse(birthday.isShowing());
        assertEquals("2岁", ((LinearItemView) addPet.findViewById(R.id.txt_pet_age)).getRightTrimText());
    }

    /** Picks start and end in the step chart's range picker and confirms. */
    static void range(Dialog picker, Calendar start, Calendar end) {
        // Clicking start_time or end_time picks which side the same three wheel views edit, so
        // each side is turned right after its click.
        picker.findViewById(R.id.start_time).performClick();
        turnTo(picker, start);
        picker.findViewById(R.id.end_time).performClick();
        turnTo(picker, end);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Both fields must already show the turned days as yyyy-MM-dd before confirming, so a
        // wheel that missed its row fails here rather than at the toast.
        assertEquals(day.format(start.getTime()), ((TextView) picker.findViewById(R.id.start_time)).getText().toString());
        assertEquals(day.format(end.getTime()), ((TextView) picker.findViewById(R.id.end_time)).getText().toString());
        // Toasts are cleared so the caller's showedToast sees only what this confirm produced.
        ShadowToast.reset();
        picker.findViewById(R.id.id_right_ok_text).performClick();
        settle();
    }

    @Test
    public void stepRangeMustEndByTodayStartBeforeItsEndAndSpanUnderTenDays() {
        MainActivity main = start(MainActivity.class);
        View chartDate = main.findViewById(R.id.sport_chart_view).findViewById(R.id.tv_date);
        waitFor(() -> chartDate.isShown());
        chartDate.performClick();
        settle();
        // select4 of the chart's date menu opens the custom range picker.
        popup().getContentView().findViewById(R.id.select4).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DateSelectSprotDialog);
        run(100);

        // Ten days ago to today covers eleven calendar days counting both ends, one more than
        // allowed.
        range(picker, daysFromToday(-10), daysFromToday(0));
        assertTrue(ShadowToast.showedToast("最多只能查询10天的轨迹"));
        if (daysFromToday(1).get(Calendar.YEAR) == daysFromToday(0).get(Calendar.YEAR)) { // the wheels end with this year
            range(picker, daysFromToday(-3), daysFromToday(1));
            assertTrue(ShadowToast.showedToast("结束时间不能晚于今天"));
        }
        // A start after the end is refused, and after every refusal the picker is still open.
        range(picker, daysFromToday(-1), daysFromToday(-3));
        assertTrue(ShadowToast.showedToast("开始时间不能大于结束时间"));
        assertTrue(picker.isShowing());

        // Nine days back to today, ten days counting both ends, is the widest accepted range; it
        // closes the picker and writes the range into the chart label.
        range(picker, daysFromToday(-9), daysFromToday(0));
        assertFalse(picker.isShowing());
        SimpleDateFormat label = new SimpleDateFormat("MM月dd日", Locale.US);
        assertEquals(label.format(daysFromToday(-9).getTime()) + " ~ " + label.format(daysFromToday(0).getTime()),
                ((TextView) chartDate).getText().toString());
    }

    @Test
    public void mapShowsThePetLocatesMeGeocodesATypedAddressAndFallsBackWhenNoAddressIsFound() throws Exception {
        long wangcai = petId("旺财");
        // The geocoder host is pointed at a loopback port where no server is expected, so the
        // lookup of the pet's address fails and the screen shows its fallback text; the platform
        // host is restored once that text is seen.
        System.setProperty("pet.geocoder.host", "http://127.0.0.1:1");
        PetTrackActivity track = start(PetTrackActivity.class, new Intent().putExtra("id", wangcai));
        TextView address = track.findViewById(R.id.home_track_address);
        waitFor(() -> "暂无位置信息".equals(address.getText().toString()));
        System.setProperty("pet.geocoder.host", platform.baseUrl());
        // The pet's position comes from the platform API, and the map must be centred on it to
        // within 1e-6 degrees.
        JsonObject fix = api("/location/getLocationPet.api", "{\"id\":" + wangcai + "}").getAsJsonObject("data").getAsJsonObject("location");
        JMLatLng pet = new JMLatLng(fix.get("latitude").getAsDouble(), fix.get("longitude").getAsDouble());
        BaiduMap map = ((TextureMapView) track.findViewById(R.id.map)).getMap();
        assertEquals(pet.latitude, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(pet.longitude, map.getMapStatus().target.longitude, 1e-6);

        // GlobalData reports the device at latitude 30.2741, the point the locate button later
        // centres on.
        JMLatLng me = GlobalData.Companion.latLng();
        assertEquals(30.2741, me.latitude, 1e-4);
        // The expected label is built with the library's own distance and one decimal, so it
        // checks formatting and placement rather than the distance itself.
        String km = String.format("%.1f", Util.getDistance(pet, me));
        assertEquals("距您" + km + "km", ((TextView) track.findViewById(R.id.home_track_distance)).getText().toString());

        // Locate moves the camera from the pet to the device location; the latitude is polled
        // because the move is not applied at once.
        track.findViewById(R.id.btn_location).performClick();
        waitFor(() -> Math.abs(map.getMapStatus().target.latitude - 30.2741) < 1e-4);
        assertEquals(120.1551, map.getMapStatus().target.longitude, 1e-4);

        AtomicReference<JMLatLng> typed = new AtomicReference<>();
        // Forward geocoding of the typed address must land within 0.05 degrees of its point; the
        // callback's second argument is ignored.
        Util.getLocationLatLng("广东省深圳市南山区科技园南路16号", (latLng, unused) -> typed.set(latLng));
        waitFor(() -> typed.get() != null);
        assertEquals(22.54, typed.get().latitude, 0.05);
        assertEquals(113.94, typed.get().longitude, 0.05);
        AtomicReference<String> named = new AtomicReference<>();
        // Reverse geocoding that point should name the district; onGetFail stores an empty string,
        // so a failure ends the wait and fails the assertion instead of timing out.
        Util.getAddress(track, typed.get(), new IGetAddressCallback() {
            public void onGetAddress(String name) { named.set(name); }
            public void onGetFail() { named.set(""); }
        });
        waitFor(() -> named.get() != null);
        assertEquals("广东省深圳市南山区", named.get());
    }
}
