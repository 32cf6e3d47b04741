/*
 * Drives the main screen's four tabs against the platform server, using a newly registered owner
 * for each test. Each test starts MainActivity, checks what the home, map, device and me tabs
 * show, and compares the result with the server's own records. The static helpers post JSON to the
 * server, register users, and find views, rows and tab fragments; MessageJobsTest reuses them.
 * logIn runs before every test and cleanUp after it, so the two fixed collar IMEIs are free again
 * for the next owner. The static users counter keeps phone numbers unique across tests.
 */
package com.veltato.pet.owner.tabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltato.pet.owner.AppTest;
import com.veltato.pet.owner.MainApplication;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.entitys.resp.PetListBean;
import com.veltato.pet.owner.ui.activity.MainActivity;
import com.veltato.pet.owner.ui.activity.WebActivity;
import com.veltato.pet.owner.ui.activity.pet.AddPetActivity;
import com.veltato.pet.owner.ui.activity.user.SelectPetDeviceActivity;
import com.veltato.pet.owner.ui.adapter.DeviceListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import petplatform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12–J23: the main screen's tabs for an owner with 旺财 and 咪咪 on collars 1 and 2 and 小黑 without one. */
public class MainTabsJobsTest extends AppTest {
    /**
     * Milliseconds in one day, used to shift dates relative to now; the L suffix makes the product
     * a long, so 10 * DAY is 864,000,000 without int overflow.
     */
    static final long DAY = 24 * 3600 * 1000L;
    /**
     * Counts registrations in this JVM; it is static so each newUser call, from any test, gets the
     * next phone suffix.
     */
    static int users;
    /**
     * Token of this test's owner, set in logIn and needed by the server calls and by cleanUp.
     */
    String token;

    /**
     * Sends json as a UTF-8 POST body and parses the whole reply as one JSON object. The token
     * header is sent only when token is non-null; registration and login calls pass null. The \\A
     * delimiter makes Scanner return the entire stream as a single token, so an empty body throws
     * instead of yielding null. HttpURLConnection.getInputStream throws on an HTTP error status,
     * so a failing call fails the test.
     */
    static JsonObject post(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(platform.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Registers and logs in a new owner named 张三; returns the token. */
    static String newUser() throws Exception {
        // Pre-increments the counter, so the first call gives suffix 0001 and phone 13900000001;
        // %04d pads every phone to the same length up to 9999 users.
        String phone = "1390000" + String.format("%04d", ++users);
        // A register code must be requested first, because PlatformServer.lastCode then reads the
        // code just issued for this phone; these two calls must stay in this order.
        post("/verifyCode/send.api", null, "{\"phone\":\"" + phone + "\",\"type\":\"REGISTER\"}");
        post("/my/register.api", null, "{\"phone\":\"" + phone + "\",\"password\":\"pw\",\"name\":\"张三\",\"verifyCode\":\""
                + PlatformServer.lastCode(phone) + "\"}");
        // Login uses the phone as the username, and the token sits at result.token in the reply.
        return post("/login.api", null, "{\"username\":\"" + phone + "\",\"password\":\"pw\"}")
                .getAsJsonObject("result").get("token").getAsString();
    }

    /** Registers an owner with 旺财 (collar 1), 咪咪 (collar 2) and 小黑 (none), logged in in the app. */
    static String ownerWithPets() throws Exception {
        String token = newUser();
        // Two pets get fixed collar IMEIs. The third is sent without an imei field, so it stays
        // without a device and serves as the unbound case.
        post("/pet/add.api", token, "{\"name\":\"旺财\",\"speciesId\":1,\"breedId\":101,\"imei\":\"860000000000001\"}");
        post("/pet/add.api", token, "{\"name\":\"咪咪\",\"speciesId\":2,\"breedId\":201,\"imei\":\"860000000000002\"}");
        post("/pet/add.api", token, "{\"name\":\"小黑\",\"speciesId\":1,\"breedId\":103}");
        // Setting the token on the application makes activities started afterwards act as this
        // owner.
        MainApplication.Companion.get().setToken(token);
        // Location permissions are granted up front so location-based screens run without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        return token;
    }

    /** Frees the owner's collars for the next test's owner. */
    static void unbindAll(String token) throws Exception {
        // Lists the owner's pets and unbinds each one whose device is a JSON object. A pet without
        // a collar, such as 小黑, has a JSON null device and is skipped.
        for (JsonElement e : post("/pet/listChange.api", token, "{}").getAsJsonObject("result").getAsJsonArray("data")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("device").isJsonObject()) post("/pet/unBind.api", token, "{\"id\":" + p.get("id")
                    + ",\"imei\":\"" + p.getAsJsonObject("device").get("imei").getAsString() + "\"}");
        }
    }

    /**
     * Runs before every test, so each test starts with a new owner and three new pets.
     */
    @Before
    public void logIn() throws Exception {
        token = ownerWithPets();
    }

    @After
    public void cleanUp() throws Exception {
        unbindAll(token);
        // walkAdviceFollowsTheComfortOfTheCitysWeather sets this property for each case; clearing
        // it here keeps a city from leaking into later tests.
        System.clearProperty("pet.location.city");
    }

    /**
     * Fetches this owner's pets from the server and returns the one with the given name; a name
     * that is absent fails the test with that name as the message.
     */
    JsonObject platformPet(String name) throws Exception {
        for (JsonElement e : post("/pet/listChange.api", token, "{}").getAsJsonObject("result").getAsJsonArray("data"))
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        throw new AssertionError(name);
    }

    /**
     * Reads the server's current main pet, so a test can check that an action in the app changed
     * it on the platform too.
     */
    String mainPetName() throws Exception {
        return post("/pet/getMainPet.api", token, "{}").getAsJsonObject("result").getAsJsonObject("data").get("name").getAsString();
    }

    /**
     * Depends on the order of the fragments in the manager: tests here use 0 for home, 1 for map,
     * 2 for device and 3 for me, matching the bottom-bar clicks in the first test.
     */
    static Fragment tab(MainActivity main, int index) {
        return main.getSupportFragmentManager().getFragments().get(index);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks, then lets queued work run so the assertions that follow see the result.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Reads only the rows currently attached to the RecyclerView, not every adapter item, so rows
     * off screen are missing from the result.
     */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return out;
    }

    static RecyclerView deviceList(MainActivity main) {
        // Looks up from the device fragment's own view, because the home tab also has a
        // refresh_listView with a recyclerView inside.
        return tab(main, 2).getView().findViewById(R.id.refresh_listView).findViewById(R.id.recyclerView);
    }

    /** The row of the named pet, scrolled into view. */
    static View deviceRow(MainActivity main, String name) {
        RecyclerView list = deviceList(main);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Matches on the adapter's bean rather than the row views, so pets whose rows are not
            // laid out are still found.
            if (!((PetListBean) ((DeviceListAdapter) list.getAdapter()).getItem(i)).getName().equals(name)) continue;
            // Scrolling and then idling lays out the row, so findViewHolderForAdapterPosition
            // returns a holder instead of null.
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            return list.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError(name + " not listed");
    }

    static String day(long time) {
        // Formats a time as yyyy-MM-dd in the default time zone, the text form customPeriod types
        // into the date dialog.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    @Test
    public void mainScreenHostsFourTabsSwitchedByTheBottomBar() {
        MainActivity main = start(MainActivity.class);
        // At start, four fragments exist and only home is visible. Each bottom-bar click shows its
        // own tab and hides the previous one, checked pair by pair; the me tab shows the name
        // given at registration.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        assertFalse(tab(main, 0).isHidden());
        assertTrue(tab(main, 3).isHidden());
        click(main, R.id.tab_me);
        assertTrue(tab(main, 0).isHidden());
        assertFalse(tab(main, 3).isHidden());
        assertEquals("张三", text(main, R.id.user_me_account));
        click(main, R.id.tab_device);
        assertFalse(tab(main, 2).isHidden());
        assertTrue(tab(main, 3).isHidden());
        click(main, R.id.tab_map);
        assertFalse(tab(main, 1).isHidden());
        assertTrue(tab(main, 2).isHidden());
    }

    @Test
    public void petHomeShowsTheMainPetsImeiAlarmsVaccinesAndSteps() {
        MainActivity main = start(MainActivity.class);
        // The owner's main pet at start is 旺财, shown with its collar's IMEI after the label
        // prefix.
        assertEquals("旺财", text(main, R.id.txt_yak_name));
        assertEquals("IMEI：860000000000001", text(main, R.id.txt_imei_pet));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_content).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.change_pet).getVisibility());
        RecyclerView alarms = main.findViewById(R.id.refresh_listView).findViewById(R.id.recyclerView);
        // Three alarm rows and three vaccine rows come from the server's data for this pet.
        assertEquals(3, alarms.getAdapter().getItemCount());
        assertEquals("离开围栏报警", rows(alarms, R.id.alarm_name).get(0));
        RecyclerView vaccines = main.findViewById(R.id.vaccine_refresh_listView).findViewById(R.id.recyclerView);
        assertEquals(3, vaccines.getAdapter().getItemCount());
        // The step chart starts on today's period, and the step count ends with the unit.
        assertEquals("今天", text(main, R.id.tv_date));
        assertTrue(text(main, R.id.tv_steps).endsWith(" 步"));
        // 5 warnings of two collars and 3 platform messages are unread.
        assertEquals("8", text(main, R.id.msg_size));
    }

    @Test
    public void petHomePromptsToAddAPetOrToBindADevice() throws Exception {
        // Making the collarless 小黑 the main pet on the server before start turns the home into its
        // unbound state.
        post("/pet/setMainPet.api", token, "{\"id\":" + platformPet("小黑").get("id") + "}");
        MainActivity main = start(MainActivity.class);
        assertEquals("小黑", text(main, R.id.txt_yak_name));
        assertEquals("IMEI：-", text(main, R.id.txt_imei_pet));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_content).getVisibility());
        assertEquals("宠物未绑定设备", text(main, R.id.tv_empty_txt));
        assertEquals("绑定设备", text(main, R.id.btn_action));
        // Sharing needs a device, so for 小黑 the share button only shows a toast.
        click(main, R.id.share_layout);
        assertEquals("宠物暂未绑定设备", ShadowToast.getTextOfLatestToast());

        // A second, brand-new owner without pets gives the other empty state. The action button
        // there opens AddPetActivity, and the head area refuses with a toast.
        MainApplication.Companion.get().setToken(newUser());
        main = start(MainActivity.class);
        assertEquals("请添加宠物", text(main, R.id.tv_empty_txt));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.change_pet).getVisibility());
        click(main, R.id.btn_action);
        assertEquals(AddPetActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.head_layout);
        assertEquals("请先添加宠物", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walkAdviceFollowsTheComfortOfTheCitysWeather() {
        // 北京 (located by its district): sunny, comfort 0; 深圳: cloudy, comfort 1; 南京: overcast, comfort -1;
        // 杭州: light rain, comfort 2.
        String[][] cases = {{"北京市", "东城区", "12.0℃", "适合遛狗"}, {"深圳市", "深圳市", "26.0℃", "适合遛狗"},
                {"南京市", "南京市", "16.0℃", "适合遛狗"}, {"杭州市", "杭州市", "20.0℃", "不宜遛狗"}};
        int[] icons = {R.drawable.pet_ico_sun, R.drawable.pet_ico_cloudy, R.drawable.pet_ico_cloud, R.drawable.pet_ico_rain};
        // The district is set once, but only 北京 shows it as the address; the other cities show
        // their own name.
        System.setProperty("pet.location.district", "东城区");
        for (int i = 0; i < cases.length; i++) {
            // Each pass starts a fresh activity so the new city property is read, and the city
            // name serves as the assertion message to tell the cases apart.
            System.setProperty("pet.location.city", cases[i][0]);
            MainActivity main = start(MainActivity.class);
            assertEquals(cases[i][1], text(main, R.id.location_address));
            assertEquals(cases[i][0], cases[i][2], text(main, R.id.temperature));
            assertEquals(cases[i][0], cases[i][3], text(main, R.id.pet_state));
            ImageView icon = main.findViewById(R.id.weather_icon);
            // getCreatedFromResId gives the resource the drawable was loaded from, so each case
            // compares it with the icon at the same index.
            assertEquals(cases[i][0], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Cleared here because cleanUp clears only the city property.
        System.clearProperty("pet.location.district");
    }

    /** Picks "自定义" in the chart's period menu and confirms the range. */
    static void customPeriod(MainActivity main, String start, String end) {
        // Opens the period popup, where select4 is the custom entry; idling lets the date dialog
        // appear before it is fetched as the latest dialog.
        main.findViewById(R.id.tv_date).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select4).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dates = ShadowDialog.getLatestDialog();
        ((TextView) dates.findViewById(R.id.start_time)).setText(start);
        ((TextView) dates.findViewById(R.id.end_time)).setText(end);
        // Typing into the start and end fields and pressing OK submits the range without going
        // through a date picker.
        dates.findViewById(R.id.id_right_ok_text).performClick();
        settle();
    }

    @Test
    public void stepChartShowsThePeriodChosen() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_date);
        // select3 is the week entry, labelled 本周.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select3).performClick();
        settle();
        assertEquals("本周", text(main, R.id.tv_date));

        long now = System.currentTimeMillis();
        // A valid range of the last four days is shown as MM月dd日 ~ MM月dd日, and the dialog closes.
        customPeriod(main, day(now - 3 * DAY), day(now));
        assertEquals(new SimpleDateFormat("MM月dd日").format(new Date(now - 3 * DAY)) + " ~ "
                + new SimpleDateFormat("MM月dd日").format(new Date(now)), text(main, R.id.tv_date));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customStepPeriodIsUnderTenDaysWithinSixMonthsAndNotAfterToday() {
        MainActivity main = start(MainActivity.class);
        long now = System.currentTimeMillis();
        // Each invalid range keeps the dialog open and shows its own toast. Starting 10 days ago
        // and ending today is too long; the next range starts after its end; the next ends
        // tomorrow; the last runs from 200 to 195 days ago, beyond six months.
        customPeriod(main, day(now - 10 * DAY), day(now));
        assertEquals(main.getString(R.string.almost_10_days_xt), ShadowToast.getTextOfLatestToast());
        customPeriod(main, day(now), day(now - 2 * DAY));
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        customPeriod(main, day(now), day(now + DAY));
        assertEquals(main.getString(R.string.date_end_cant_after_today), ShadowToast.getTextOfLatestToast());
        customPeriod(main, day(now - 200 * DAY), day(now - 195 * DAY));
        assertEquals(main.getString(R.string.only_save_6_month_step_txt), ShadowToast.getTextOfLatestToast());
        // None of the rejected ranges changed the chart's period, which still reads today.
        assertEquals("今天", text(main, R.id.tv_date));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Ten days up to today are taken; a single day of yesterday is labelled 昨天.
        customPeriod(main, day(now - 9 * DAY), day(now));
        assertTrue(text(main, R.id.tv_date).contains(" ~ "));
        customPeriod(main, day(now - DAY), day(now - DAY));
        assertEquals("昨天", text(main, R.id.tv_date));
    }

    @Test
    public void changingThePetInThePickerMakesItTheMainPet() throws Exception {
        MainActivity main = start(MainActivity.class);
        // change_pet starts the picker for a result with type 7; the test runs the picker itself
        // and hands its result back to main.
        click(main, R.id.change_pet);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(7, pick.getIntExtra("type", 0));
        SelectPetDeviceActivity picker = start(SelectPetDeviceActivity.class, pick);
        RecyclerView list = picker.findViewById(R.id.refresh_listView).findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Tapping the second row picks 咪咪, as the later checks confirm, and finishes the picker.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(picker.isFinishing());
        // receiveResult passes the picker's result intent to main by hand, and settling lets main
        // reload the home.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        assertEquals("咪咪", text(main, R.id.txt_yak_name));
        assertEquals("IMEI：860000000000002", text(main, R.id.txt_imei_pet));
        // The choice is also saved on the server as the main pet.
        assertEquals("咪咪", mainPetName());
    }

    @Test
    public void sharingSendsThePetsH5Page() {
        MainActivity main = start(MainActivity.class);
        // Sharing wraps a text intent in a chooser; the shared text carries the main pet's IMEI,
        // its URL-encoded name and share=1.
        click(main, R.id.share_layout);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("imei=860000000000001&name=%E6%97%BA%E8%B4%A2&share=1"));
    }

    @Test
    public void meTabShowsNameCacheSizeAndUnreadBadge() throws Exception {
        // A 2048-byte file in the cache dir is shown as 2.0KB, since 2048 / 1024 = 2.0.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.bin"))) {
            out.write(new byte[2048]);
        }
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_me);
        assertEquals("张三", text(main, R.id.user_me_account));
        assertEquals("张三", MainApplication.Companion.get().getUserInfo().getName());
        assertEquals("2.0KB", ((TextView) main.findViewById(R.id.user_me_clear).findViewById(R.id.tv_right)).getText().toString());
        // The me tab has its own badge with the same unread total of 8 as the home.
        assertEquals("8", ((TextView) tab(main, 3).getView().findViewById(R.id.views_nav_right_msg_size)).getText().toString());
    }

    @Test
    public void clearingTheCacheEmptiesItAfterConfirming() throws Exception {
        // A file in a subfolder shows that clearing removes nested files as well, after which the
        // size reads 0.0B.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/c.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_me);
        click(main, R.id.user_me_clear);
        // The cache is cleared only after the confirm dialog's right button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        settle();
        assertFalse(cached.exists());
        assertEquals("0.0B", ((TextView) main.findViewById(R.id.user_me_clear).findViewById(R.id.tv_right)).getText().toString());
    }

    @Test
    public void customerServiceIsCalledOnceThePhonePermissionIsGranted() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_me);
        click(main, R.id.txt_customer_service);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without CALL_PHONE granted, confirming starts no call and the dialog stays open.
        dialog.findViewById(R.id.btn_right).performClick();
        settle();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the permission is granted, the same button starts an ACTION_CALL to the service
        // number and closes the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        dialog.findViewById(R.id.btn_right).performClick();
        settle();
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-555-0100", call.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceListShowsAndFiltersThePetsByNameOrImei() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_device);
        // All three pets are listed, the collarless one included, and 咪咪's row shows its breed.
        assertEquals(3, deviceList(main).getAdapter().getItemCount());
        TextView breed = deviceRow(main, "咪咪").findViewById(R.id.tv_breed_name);
        assertEquals(View.VISIBLE, breed.getVisibility());
        assertEquals("英国短毛猫", breed.getText().toString());
        EditText search = tab(main, 2).getView().findViewById(R.id.edit_search);
        // A search runs through the IME search action: 咪 matches by name, and 0000000001 matches
        // part of 旺财's IMEI.
        search.setText("咪");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(1, deviceList(main).getAdapter().getItemCount());
        assertEquals("咪咪", rows(deviceList(main), R.id.tv_pet_name).get(0));
        search.setText("0000000001");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("[旺财]", rows(deviceList(main), R.id.tv_pet_name).toString());
        // Emptying the text brings back the full list without a search action.
        search.setText("");
        settle();
        assertEquals(3, deviceList(main).getAdapter().getItemCount());
    }

    @Test
    public void tappingADeviceOpensItsPageAndMakesItTheMainPet() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_device);
        // Tapping a row opens WebActivity on the pet's map page with share=0, and makes that pet
        // the main pet both on the server and on the home tab.
        deviceRow(main, "咪咪").performClick();
        settle();
        Intent web = nextStarted(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebView page = start(WebActivity.class, web).findViewById(R.id.mWebView);
        assertEquals(platform.baseUrl() + "/static/app/index.html#/index/Map?imei=860000000000002&name=%E5%92%AA%E5%92%AA&share=0",
                shadowOf(page).getLastLoadedUrl());
        assertEquals("咪咪", mainPetName());
        assertEquals("咪咪", text(main, R.id.txt_yak_name));
    }

    @Test
    public void unbindingNeedsThePetsExactName() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_device);
        deviceRow(main, "小黑").performLongClick();
        settle();
        // 小黑's long-press menu has a single entry, while 咪咪, which has a collar, gets 解绑 as its
        // second entry.
        assertEquals(1, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogRecyclerView)).getAdapter().getItemCount());

        deviceRow(main, "咪咪").performLongClick();
        settle();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialogRecyclerView);
        assertEquals("解绑", rows(menu, R.id.item_text_view).get(1));
        menu.getChildAt(1).performClick();
        settle();
        Dialog unbind = ShadowDialog.getLatestDialog();
        ((EditText) unbind.findViewById(R.id.dialogEt)).setText("咪");
        // A partial name is refused with a toast, and the collar stays bound on the server.
        unbind.findViewById(R.id.btn_right).performClick();
        settle();
        assertEquals("请输入正确的宠物名称", ShadowToast.getTextOfLatestToast());
        assertTrue(platformPet("咪咪").get("device").isJsonObject());

        ((EditText) unbind.findViewById(R.id.dialogEt)).setText(" 咪咪 ");
        // The exact name padded with spaces is accepted, so the input is compared after trimming.
        // idleUntil waits for the dialog to close before the toast and the server are checked.
        unbind.findViewById(R.id.btn_right).performClick();
        idleUntil(() -> !unbind.isShowing());
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(platformPet("咪咪").get("device").isJsonNull());
        // After settling, the row's IMEI shows the same dash that is shown for a pet without a
        // collar.
        settle();
        assertEquals("IMEI：-", ((TextView) deviceRow(main, "咪咪").findViewById(R.id.tv_pet_imei)).getText().toString());
    }
}
