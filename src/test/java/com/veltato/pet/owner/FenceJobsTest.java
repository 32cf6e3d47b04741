/*
 * Drives the app's fence screens under Robolectric against a platform server reached over HTTP,
 * and checks each outcome both on screen and in the server's stored data. Setup and checks go
 * through small HTTP helpers such as api, newOwner, fences, fence and addFence, while UI steps go
 * through view helpers that lay out list rows, walk view trees, tap the map and follow started
 * intents. The owner's token and pet ids live in static fields shared by all tests, and they are
 * rebuilt only when the platform instance changes. Each screen in a flow is started by hand from
 * the intent the previous screen started.
 */
package com.veltato.pet.owner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.fennovel.basesevice.view.LinearItemEditView;
import com.fennovel.basesevice.view.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltato.pet.owner.ui.activity.fence.CompleteFenceInfoActivity;
import com.veltato.pet.owner.ui.activity.fence.EditCircleFenceActivity;
import com.veltato.pet.owner.ui.activity.fence.EditPolygonFenceActivity;
import com.veltato.pet.owner.ui.activity.fence.EditWifiFenceActivity;
import com.veltato.pet.owner.ui.activity.fence.FenceDetailActivity;
import com.veltato.pet.owner.ui.activity.fence.FenceListActivity;
import com.veltato.pet.owner.ui.activity.fence.FenceSelectPetActivity;
import com.veltato.pet.owner.ui.activity.fence.NewFenceActivity;
import com.veltato.pet.owner.ui.activity.fence.WifiListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import petplatform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fence jobs (J39-J46): list, switch and delete fences; draw polygon and circle fences; a Wi-Fi
 * fence; a fence on the map; editing each kind. The owner and pets are set up through the
 * platform's HTTP API; everything else runs through the app's screens.
 */
public class FenceJobsTest extends AppTest {
    /**
     * The platform instance the cached owner was made on. It is compared by reference, so a new
     * server instance triggers a fresh registration.
     */
    static PlatformServer ownerOn;
    /**
     * Login token of the shared owner. It is handed to the app before every test.
     */
    static String token;
    /**
     * Maps each pet name to its platform id, filled by petIds. addFence looks pet names up here,
     * so an unknown name gives a null id.
     */
    static final Map<String, Long> pets = new HashMap<>();

    /**
     * Runs before each test. It builds the owner once per platform, gives the app the token,
     * empties the fence list and grants location permissions.
     */
    @Before
    public void owner() {
        // The owner, the pets and the collar states are set up only once per platform instance,
        // and later tests reuse them.
        if (ownerOn != platform) {
            // Five pets follow the phone as name/IMEI pairs. The third pet has a null IMEI, so it
            // has no collar.
            token = newOwner("13900001111", "阿黄", "860000000000001", "小白", "860000000000002", "豆豆", null,
                    "花花", "860000000000003", "球球", "860000000000006");
            // Ids are read back by name after the adds, because the add calls' answers are not
            // used.
            petIds(token, pets);
            // 花花's collar goes to repair (state 4) and 球球's is unbound (state 2).
            api("/device/repair/add.api", token, "imei", "860000000000003", "remark", "不亮灯");
            api("/pet/unBind.api", token, "id", pets.get("球球"), "imei", "860000000000006");
            ownerOn = platform;
        }
        // The token is set on every test, not only when the owner is created.
        MainApplication.Companion.get().setToken(token);
        // Deleting every fence the server lists makes each test start with none. Row positions and
        // fences().get(0) then refer only to fences the test itself adds.
        for (JsonObject f : fences()) api("/fence/delete.api", token, "id", f.get("id"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // ------------------------------------------------------------------ the platform, over HTTP

    /** One platform call; answers its result, or fails on an error code. */
    static JsonElement api(String path, String token, Object... kv) {
        try {
            // The request goes to the platform's base URL followed by the path, as a POST with a
            // JSON body.
            HttpURLConnection c = (HttpURLConnection) new URL(platform.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // The token header is sent only when a token is given. The verify-code, register and
            // login calls pass null.
            if (token != null) c.setRequestProperty("token", token);
            JsonObject body = new JsonObject();
            // kv is read as key/value pairs. Keys must be Strings and the count must be even, or a
            // ClassCastException or ArrayIndexOutOfBoundsException is thrown. Gson converts each
            // value, so Longs, Lists and JsonElements taken from earlier answers all serialize.
            // For example, ("id", 7L) adds "id":7.
            for (int i = 0; i < kv.length; i += 2) body.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // The "\\A" delimiter makes the Scanner return the whole body as one token. An
                // empty body throws NoSuchElementException.
                JsonObject answer = new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
                // A non-zero code throws an AssertionError that carries the path and the whole
                // answer, so a failed setup call fails the test at once.
                if (answer.get("code").getAsInt() != 0) throw new AssertionError(path + ": " + answer);
                return answer.get("result");
            }
        } catch (java.io.IOException e) {
            // Any IOException becomes an AssertionError. This includes the one HttpURLConnection
            // throws when the response has an HTTP error status and its input is read.
            throw new AssertionError(e);
        }
    }

    /** Registers and logs in an owner with pets (name, IMEI or null, ...); answers the token. */
    static String newOwner(String phone, String... petsAndImeis) {
        // The code must be sent first, because the register call reads it back from
        // PlatformServer.lastCode for this phone.
        api("/verifyCode/send.api", null, "phone", phone, "type", "REGISTER");
        api("/my/register.api", null, "phone", phone, "verifyCode", PlatformServer.lastCode(phone), "password", "pw",
                "name", "李明", "address", "西湖区文三路1号");
        // The token comes from the login answer's result object.
        String t = api("/login.api", null, "username", phone, "password", "pw").getAsJsonObject().get("token").getAsString();
        // Arguments are read in pairs of name and IMEI, so an odd count runs past the array. A
        // null IMEI is sent as JSON null. Every pet gets the same species, breed, gender, birth
        // and neuter values.
        for (int i = 0; i < petsAndImeis.length; i += 2)
            api("/pet/add.api", t, "name", petsAndImeis[i], "speciesId", 1, "breedId", 101, "gender", true,
                    "birth", 1583539200000L, "neuter", false, "imei", petsAndImeis[i + 1]);
        return t;
    }

    /**
     * Fills the map with each pet's name and id from the pet list. A repeated name keeps the id
     * that comes last.
     */
    static void petIds(String token, Map<String, Long> into) {
        for (JsonElement p : api("/pet/listChange.api", token).getAsJsonObject().getAsJsonArray("data"))
            into.put(p.getAsJsonObject().get("name").getAsString(), p.getAsJsonObject().get("id").getAsLong());
    }

    /**
     * Returns the server's fence list in the order the server gives it. The tests rely on that
     * order through get(0) and on matching list rows.
     */
    static List<JsonObject> fences() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement f : api("/fence/page.api", token).getAsJsonObject().getAsJsonArray("data")) out.add(f.getAsJsonObject());
        return out;
    }

    /**
     * Makes two calls, the list and then the detail of the first fence with that name. It throws
     * AssertionError when no fence has the name.
     */
    static JsonObject fence(String name) {
        for (JsonObject f : fences())
            if (f.get("name").getAsString().equals(name))
                return api("/fence/detail.api", token, "id", f.get("id")).getAsJsonObject().getAsJsonObject("data");
        throw new AssertionError("no fence " + name);
    }

    /**
     * The layout is stored as a JSON string inside the fence, so it is parsed a second time.
     * Circle and Wi-Fi layouts give an object, and polygons give an array of rings.
     */
    static JsonElement layout(JsonObject fence) {
        return new JsonParser().parse(fence.get("layout").getAsString());
    }

    /**
     * Adds the fence through the API and finds its id by name. The name should therefore be unique
     * among the fences that exist at that point.
     */
    static long addFence(String name, int type, String layout, String... petNames) {
        List<Long> ids = new ArrayList<>();
        for (String p : petNames) ids.add(pets.get(p));
        api("/fence/add.api", token, "name", name, "type", type, "layout", layout, "petIds", ids);
        return fence(name).get("id").getAsLong();
    }

    /**
     * These are layouts in the shapes the tests read back. The circle and Wi-Fi layouts have a
     * centre and a radius in metres, and the Wi-Fi layout also has ssid and bssid.
     */
    static final String CIRCLE = "{\"center\":{\"lng\":120.1551,\"lat\":30.2741},\"radius\":500.0}";
    /**
     * Holds one ring of three lng/lat points. The third vertex is the corner that the polygon edit
     * test moves.
     */
    static final String POLYGON = "[[{\"lng\":120.150,\"lat\":30.270},{\"lng\":120.160,\"lat\":30.270},{\"lng\":120.155,\"lat\":30.278}]]";
    static final String WIFI = "{\"ssid\":\"HomeNet\",\"bssid\":\"aa:bb:cc:00:11:22\",\"center\":{\"lng\":120.1551,\"lat\":30.2741},\"radius\":200.0}";

    // ------------------------------------------------------------------ views

    /** The view of the list row at position, laid out. */
    static View row(Activity a, int listId, int position) {
        // The list id may name the RecyclerView itself or a container around it. find returns the
        // first RecyclerView in depth-first order.
        RecyclerView rv = find(a.findViewById(listId), RecyclerView.class);
        // A fixed 1080 by 5000 px measure and layout makes the list bind view holders without a
        // real screen. A position that doesn't fit gets a null holder, and the next line then
        // throws NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts the adapter's items, which needs no layout. Tests use it to wait for data to arrive.
     */
    static int rows(Activity a, int listId) {
        return find(a.findViewById(listId), RecyclerView.class).getAdapter().getItemCount();
    }

    /**
     * Searches depth-first, checking the view itself before its children in child order. It
     * returns the first match, or null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Every text shown in the view tree, joined by "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Visibility is checked on each TextView itself, not on its parents. Each text is followed
        // by "|", so two labels A and B give "A|B|".
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Returns an empty string when no dialog has shown or the latest one is closed. A contains
     * check on the text stays false until the dialog is on screen.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due in that time.
     */
    static void waitMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger tap on the map at a fraction of its size; answers where on the map it landed. */
    static LatLng tap(TextureMapView map, double fx, double fy) {
        // Converts the fractions to pixels. For example, a map 1000 px wide with fx .3 gives x =
        // 300.
        float x = (float) (map.getWidth() * fx), y = (float) (map.getHeight() * fy);
        tapAt(map, x, y);
        // The point is rounded to whole pixels and projected through the map. The result is the
        // LatLng that the app should store for this tap.
        return map.getMap().getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y)));
    }

    static void tapAt(View map, float x, float y) {
        // Sends a down and an up at the same point 40 ms apart, with no move in between. It then
        // idles 400 ms so the map can handle the tap.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        waitMs(400);
    }

    /**
     * The text view added to the nav bar's right side serves as these screens' next or save
     * control.
     */
    static TextView navText(Activity a) {
        return (TextView) ((NavigationView) a.findViewById(R.id.nav_bar)).getAddedRightBar();
    }

    /** FenceList "+" and one of its two choices (Wi-Fi, drawn). */
    static Intent plus(FenceListActivity list, int item) {
        ((NavigationView) list.findViewById(R.id.nav_bar)).getRightButton().performClick();
        // The latest popup is the "+" menu just opened. In these tests item_one leads to the Wi-Fi
        // list and item_two leads to drawing.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(item).performClick();
        return nextStarted(list);
    }

    /** Picks the rows on the fence pet screen and confirms; answers the next screen's intent. */
    static Intent pickPets(FenceSelectPetActivity pick, int... positions) {
        // Each position is laid out and its checkbox clicked, then confirm is pressed. The answer
        // is whatever screen confirming starts.
        for (int p : positions) row(pick, R.id.refresh_listView, p).findViewById(R.id.cb_check).performClick();
        pick.findViewById(R.id.btn_sure).performClick();
        return nextStarted(pick);
    }

    /**
     * Returns pet names in adapter order, one laid-out row at a time.
     */
    static List<String> shownPets(FenceSelectPetActivity pick) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(pick, R.id.refresh_listView); i++)
            names.add(((TextView) row(pick, R.id.refresh_listView, i).findViewById(R.id.pet_name)).getText().toString());
        return names;
    }

    /** Names the fence (an empty name takes the default) and submits; answers the next intent once the success note closes. */
    static Intent submit(CompleteFenceInfoActivity done, String name) {
        ((LinearItemEditView) done.findViewById(R.id.et_fence_name)).getTvRight().setText(name);
        done.findViewById(R.id.btn_submit).performClick();
        // Waits until the success note is on screen. A failed save never shows it.
        idleUntil(() -> dialogText().contains(done.getString(R.string.add_new_fence_success)));
        // The 1600 ms wait lets the success note close and the next screen start before
        // nextStarted reads it.
        waitMs(1600);
        return nextStarted(done);
    }

    // ------------------------------------------------------------------ J39

    @Test
    public void listSwitchesOffAndOnAndDeletesFences() {
        // The first fence's id is kept so the end of the test can check that it outlived the
        // delete.
        long yard = addFence("前院", 2, CIRCLE, "阿黄");
        addFence("后院", 1, POLYGON, "阿黄", "小白");
        FenceListActivity list = start(FenceListActivity.class);
        // Rows appear in the order the fences were added, as the next two assertions check.
        idleUntil(() -> rows(list, R.id.refresh_view) == 2);
        assertEquals("前院", ((TextView) row(list, R.id.refresh_view, 0).findViewById(R.id.fence_name)).getText().toString());
        assertEquals("后院", ((TextView) row(list, R.id.refresh_view, 1).findViewById(R.id.fence_name)).getText().toString());

        // Turning row 0's switch off is checked on the server before the reminder dialog is
        // checked.
        row(list, R.id.refresh_view, 0).findViewById(R.id.fence_check).performClick();
        idleUntil(() -> !fences().get(0).get("enabled").getAsBoolean());
        idleUntil(() -> dialogText().contains(list.getString(R.string.close_fence_no_alarm_txt)));
        // The dialog is dismissed so it doesn't cover later dialog lookups, and the app settles
        // before row 0 is switched back on.
        ShadowDialog.getLatestDialog().dismiss();
        settle();
        row(list, R.id.refresh_view, 0).findViewById(R.id.fence_check).performClick();
        idleUntil(() -> fences().get(0).get("enabled").getAsBoolean());

        // Pressing delete on row 1 opens a confirm dialog. The left button cancels it, and both
        // fences must still exist.
        row(list, R.id.refresh_view, 1).findViewById(R.id.txt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        settle();
        assertEquals("cancelled: kept", 2, fences().size());
        row(list, R.id.refresh_view, 1).findViewById(R.id.txt_delete).performClick();
        // The right button confirms. The wait needs both the server and the list to drop to one
        // fence.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idleUntil(() -> fences().size() == 1 && rows(list, R.id.refresh_view) == 1);
        // The fence left is the first one, so the delete removed the row it was pressed on.
        assertEquals(yard, fences().get(0).get("id").getAsLong());
    }

    // ------------------------------------------------------------------ J40 and its rules

    @Test
    public void drawsAPolygonFenceAndSavesItForTwoPets() {
        FenceListActivity list = start(FenceListActivity.class);
        // The second "+" choice opens the drawing screen.
        NewFenceActivity draw = start(NewFenceActivity.class, plus(list, R.id.item_two));
        TextureMapView map = draw.findViewById(R.id.map_view);
        // Three taps at 30%/30%, 70%/30% and 50%/70% of the map each return the LatLng under the
        // finger.
        LatLng a = tap(map, .3, .3), b = tap(map, .7, .3), c = tap(map, .5, .7);
        navText(draw).performClick();
        Intent toPets = nextStarted(draw);
        // Type 1 is the type the server also stores for polygons.
        assertEquals(1, toPets.getIntExtra("type", 0));

        FenceSelectPetActivity pick = start(FenceSelectPetActivity.class, toPets);
        idleUntil(() -> rows(pick, R.id.refresh_listView) > 0);
        // Picks the first two pets shown, so the saved fence should have two pets.
        Intent toName = pickPets(pick, 0, 1);
        Intent back = submit(start(CompleteFenceInfoActivity.class, toName), "小区花园");

        // After the success note the flow returns to the fence list.
        assertEquals(FenceListActivity.class.getName(), back.getComponent().getClassName());
        JsonObject saved = fence("小区花园");
        assertEquals(1, saved.get("type").getAsInt());
        assertEquals(2, saved.getAsJsonArray("pets").size());
        // Takes the first ring of the stored layout.
        JsonArray points = layout(saved).getAsJsonArray().get(0).getAsJsonArray();
        assertEquals(3, points.size());
        LatLng[] drawn = {a, b, c};
        // Points are stored in tap order and must match each tap to 1e-4 degrees.
        for (int i = 0; i < 3; i++) {
            assertEquals(drawn[i].latitude, points.get(i).getAsJsonObject().get("lat").getAsDouble(), 1e-4);
            assertEquals(drawn[i].longitude, points.get(i).getAsJsonObject().get("lng").getAsDouble(), 1e-4);
        }
    }

    @Test
    public void polygonNeedsThreePointsAndUndoTakesBackTheLast() {
        // The drawing screen is started without an intent.
        NewFenceActivity draw = start(NewFenceActivity.class);
        TextureMapView map = draw.findViewById(R.id.map_view);
        TextView next = navText(draw);
        tap(map, .2, .2);
        tap(map, .8, .2);
        // With only two points the next control stays disabled.
        assertFalse("two points make no fence", next.isEnabled());
        tap(map, .5, .8);
        assertTrue(next.isEnabled());

        // Undo removes the last point, which drops back to two points and disables next.
        draw.findViewById(R.id.btn_revoke).performClick();
        assertFalse("undo leaves two points", next.isEnabled());
        LatLng last = tap(map, .2, .8);
        assertTrue(next.isEnabled());
        next.performClick();
        // The layout sent on to the pet screen keeps three points.
        JsonArray points = new JsonParser().parse(nextStarted(draw).getStringExtra("layout")).getAsJsonArray().get(0).getAsJsonArray();
        assertEquals(3, points.size());
        // The third point is the new tap, which shows the undone point is gone.
        assertEquals(last.latitude, points.get(2).getAsJsonObject().get("lat").getAsDouble(), 1e-4);

        // Four undos on three points don't throw, and next stays disabled.
        for (int i = 0; i < 4; i++) draw.findViewById(R.id.btn_revoke).performClick();
        assertFalse("undo past the first point does nothing more", next.isEnabled());
    }

    // ------------------------------------------------------------------ J41 and its rule

    @Test
    public void drawsACircleFenceOf500Metres() {
        NewFenceActivity draw = start(NewFenceActivity.class);
        // Switches the screen to the circle tab, then picks the 500 m preset.
        draw.findViewById(R.id.txt_cicular).performClick();
        draw.findViewById(R.id.tv_500).performClick();
        // The circle is centred on the map's current target, and the saved centre is compared to
        // it.
        LatLng centre = ((TextureMapView) draw.findViewById(R.id.map_view)).getMap().getMapStatus().target;
        navText(draw).performClick();
        Intent toPets = nextStarted(draw);
        // Type 2 is what the server stores for circles.
        assertEquals(2, toPets.getIntExtra("type", 0));
        FenceSelectPetActivity pick = start(FenceSelectPetActivity.class, toPets);
        idleUntil(() -> rows(pick, R.id.refresh_listView) > 0);
        // An empty name leaves the default in place, and the next line looks up that default name.
        submit(start(CompleteFenceInfoActivity.class, pickPets(pick, 0)), "");

        JsonObject saved = fence("围栏1"), circle = layout(saved).getAsJsonObject();
        assertEquals(2, saved.get("type").getAsInt());
        assertEquals(500, circle.get("radius").getAsDouble(), 0);
        assertEquals(centre.latitude, circle.getAsJsonObject("center").get("lat").getAsDouble(), 1e-4);
        assertEquals(centre.longitude, circle.getAsJsonObject("center").get("lng").getAsDouble(), 1e-4);
    }

    @Test
    public void circleRadiusStaysWithin50And999Metres() {
        NewFenceActivity draw = start(NewFenceActivity.class);
        draw.findViewById(R.id.txt_cicular).performClick();
        TextView radius = draw.findViewById(R.id.et_input_radius);

        // 49 m is below the minimum, so a toast shows and no screen starts.
        radius.setText("49");
        navText(draw).performClick();
        assertEquals("围栏半径必须大于50米", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(draw).getNextStartedActivity());

        // 50 m is accepted, so the minimum itself is allowed.
        radius.setText("50");
        navText(draw).performClick();
        assertEquals(50, radiusOf(nextStarted(draw)), 0);

        // Typing 1200 shows a toast at once, before any click. The value sent on is then 999.
        radius.setText("1200");
        assertEquals("最大半径999米", ShadowToast.getTextOfLatestToast());
        navText(draw).performClick();
        assertEquals(999, radiusOf(nextStarted(draw)), 0);

        // the rule is the circle's: a polygon drawn after a too-small radius goes on
        radius.setText("49");
        // With 49 still in the radius field, switching to polygon and drawing three points still
        // goes on, because the radius check applies only to circles.
        draw.findViewById(R.id.txt_polygon).performClick();
        TextureMapView map = draw.findViewById(R.id.map_view);
        tap(map, .2, .2);
        tap(map, .8, .2);
        tap(map, .5, .8);
        navText(draw).performClick();
        assertEquals(3, new JsonParser().parse(nextStarted(draw).getStringExtra("layout")).getAsJsonArray().get(0).getAsJsonArray().size());
    }

    /**
     * Reads the radius from the layout extra of the intent that goes to the pet screen.
     */
    static double radiusOf(Intent toPets) {
        return new JsonParser().parse(toPets.getStringExtra("layout")).getAsJsonObject().get("radius").getAsDouble();
    }

    @Test
    public void aFenceTakesOnlyPetsWhoseCollarIsBoundOrInRepair() {
        // Opens the pet screen directly with a hand-built polygon intent.
        Intent in = new Intent().putExtra("type", 1).putExtra("layout", POLYGON);
        FenceSelectPetActivity pick = start(FenceSelectPetActivity.class, in);
        idleUntil(() -> rows(pick, R.id.refresh_listView) > 0);
        // Only the first, second and fourth pets are listed. The pet with no collar and the pet
        // whose collar was unbound are left out, while the pet whose collar is in repair stays.
        assertEquals(Arrays.asList("阿黄", "小白", "花花"), shownPets(pick));
        // Confirm is disabled while no pet is picked.
        assertFalse(pick.findViewById(R.id.btn_sure).isEnabled());
    }

    // ------------------------------------------------------------------ J42

    @Test
    public void makesAWifiFenceFromTheScannedNetworks() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Three scanned networks are set up. The second has an empty SSID.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:00:11:22", "[WPA2]", -50, 2412),
                ShadowScanResult.newInstance("", "aa:bb:cc:00:11:33", "[WPA2]", -60, 2437),
                ShadowScanResult.newInstance("Office-5G", "aa:bb:cc:00:11:44", "[WPA2]", -70, 5180)));
        FenceListActivity list = start(FenceListActivity.class);
        WifiListActivity nets = start(WifiListActivity.class, plus(list, R.id.item_one));
        // The unnamed network is dropped, so two rows are left.
        assertEquals("the network without a name is left out", 2, rows(nets, R.id.refresh_listView));
        // The remaining networks keep their scan order.
        assertEquals("Office-5G", ((TextView) row(nets, R.id.refresh_listView, 1).findViewById(R.id.tv_wifi_name)).getText().toString());
        row(nets, R.id.refresh_listView, 1).performClick();
        Intent toPets = nextStarted(nets);
        // Type 9 is what the server stores for Wi-Fi fences.
        assertEquals(9, toPets.getIntExtra("type", 0));

        FenceSelectPetActivity pick = start(FenceSelectPetActivity.class, toPets);
        idleUntil(() -> rows(pick, R.id.refresh_listView) > 0);
        // Picks row 1, the second pet, which the last assertion checks by name.
        submit(start(CompleteFenceInfoActivity.class, pickPets(pick, 1)), "办公室");

        JsonObject saved = fence("办公室"), net = layout(saved).getAsJsonObject();
        assertEquals(9, saved.get("type").getAsInt());
        assertEquals("Office-5G", net.get("ssid").getAsString());
        assertEquals("aa:bb:cc:00:11:44", net.get("bssid").getAsString());
        // The radius is 200 m even though the test never chose one.
        assertEquals(200, net.get("radius").getAsDouble(), 0);
        // The centre is checked only loosely, to 0.05 degrees.
        assertEquals(30.27, net.getAsJsonObject("center").get("lat").getAsDouble(), 0.05);
        assertEquals("小白", saved.getAsJsonArray("pets").get(0).getAsJsonObject().get("name").getAsString());
    }

    // ------------------------------------------------------------------ J43 and the type branches

    @Test
    public void showsACircleFenceOnTheMap() {
        long id = addFence("前院", 2, CIRCLE, "阿黄", "小白");
        FenceDetailActivity detail = start(FenceDetailActivity.class, new Intent().putExtra("id", id));
        // Waits until the detail has loaded the fence's name.
        idleUntil(() -> "前院".contentEquals(((TextView) detail.findViewById(R.id.tv_fence_name)).getText()));
        assertEquals(detail.getString(R.string.fence_normal_txt), ((TextView) detail.findViewById(R.id.tv_fence_type)).getText().toString());
        // The perimeter comes from the 500 m radius: 2·π·500 ≈ 3141.6 m, which is 3.1 km at one
        // decimal.
        assertEquals(detail.getString(R.string.perimeter_km, String.format("%.1f", 3.1)),
                ((TextView) detail.findViewById(R.id.tv_fence_distance)).getText().toString());
        // The map is centred on the circle's centre to within 0.01 degrees.
        LatLng target = ((TextureMapView) detail.findViewById(R.id.fen_map_view)).getMap().getMapStatus().target;
        assertEquals(30.2741, target.latitude, 0.01);
        assertEquals(120.1551, target.longitude, 0.01);
    }

    @Test
    public void eachFenceTypeShowsAndEditsInItsOwnWay() {
        long wifi = addFence("家里WiFi", 9, WIFI, "阿黄");
        addFence("后院", 1, POLYGON, "阿黄");
        addFence("前院", 2, CIRCLE, "小白");
        FenceDetailActivity detail = start(FenceDetailActivity.class, new Intent().putExtra("id", wifi));
        // The MAC line shows only for a Wi-Fi fence, so waiting for it means the detail has
        // loaded.
        idleUntil(() -> detail.findViewById(R.id.tv_fence_mac).getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.fence_wifi_txt), ((TextView) detail.findViewById(R.id.tv_fence_type)).getText().toString());
        // For a Wi-Fi fence the distance field shows the network name.
        assertEquals(detail.getString(R.string.wifi_name_value, "HomeNet"), ((TextView) detail.findViewById(R.id.tv_fence_distance)).getText().toString());
        assertEquals(detail.getString(R.string.mac_name_value, "aa:bb:cc:00:11:22"), ((TextView) detail.findViewById(R.id.tv_fence_mac)).getText().toString());

        FenceListActivity list = start(FenceListActivity.class);
        // The rows follow the order the fences were added, which is Wi-Fi, polygon and circle,
        // matching editors.
        idleUntil(() -> rows(list, R.id.refresh_view) == 3);
        Class<?>[] editors = {EditWifiFenceActivity.class, EditPolygonFenceActivity.class, EditCircleFenceActivity.class};
        for (int i = 0; i < 3; i++) {
            row(list, R.id.refresh_view, i).findViewById(R.id.txt_edit).performClick();
            // at copies i for the assertion message.
            int at = i;
            // Waits until pressing edit has started a screen, then checks which editor it is.
            idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
            Intent edit = nextStarted(list);
            assertEquals("row " + at, editors[i].getName(), edit.getComponent().getClassName());
        }
    }

    // ------------------------------------------------------------------ J44-J46

    @Test
    public void editsACircleFenceRadius() {
        addFence("前院", 2, CIRCLE, "阿黄");
        FenceListActivity list = start(FenceListActivity.class);
        idleUntil(() -> rows(list, R.id.refresh_view) == 1);
        row(list, R.id.refresh_view, 0).findViewById(R.id.txt_edit).performClick();
        idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        EditCircleFenceActivity edit = start(EditCircleFenceActivity.class, nextStarted(list));
        TextView save = navText(edit);
        // Save stays disabled while nothing has changed.
        assertFalse("nothing changed yet", save.isEnabled());
        ((TextView) edit.findViewById(R.id.et_input_radius)).setText("");
        // Clearing the radius keeps save disabled.
        assertFalse("no radius", save.isEnabled());
        ((TextView) edit.findViewById(R.id.et_input_radius)).setText("300");
        assertTrue(save.isEnabled());
        save.performClick();
        // Waits until the server holds the new 300 m radius.
        idleUntil(() -> layout(fence("前院")).getAsJsonObject().get("radius").getAsDouble() == 300);
        // The centre keeps its stored value.
        JsonObject centre = layout(fence("前院")).getAsJsonObject().getAsJsonObject("center");
        assertEquals(30.2741, centre.get("lat").getAsDouble(), 1e-4);
        // The screen finishes within 1600 ms of the save.
        waitMs(1600);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void movesACornerOfAPolygonFenceAndRenamesIt() {
        long id = addFence("后院", 1, POLYGON, "阿黄");
        FenceDetailActivity detail = start(FenceDetailActivity.class, new Intent().putExtra("id", id));
        idleUntil(() -> "后院".contentEquals(((TextView) detail.findViewById(R.id.tv_fence_name)).getText()));
        ((NavigationView) detail.findViewById(R.id.nav_bar)).getRightButton().performClick();
        // The detail's right nav button opens the polygon editor.
        EditPolygonFenceActivity edit = start(EditPolygonFenceActivity.class, nextStarted(detail));
        TextureMapView map = edit.findViewById(R.id.fence_edit_polygon_map_view);
        TextView save = navText(edit);
        assertFalse(save.isEnabled());

        // The third vertex of POLYGON is projected to screen pixels so it can be tapped.
        Point corner = map.getMap().getProjection().toScreenLocation(new LatLng(30.278, 120.155));
        // Tapping the vertex selects it, and the tap at 85%/10% moves it there.
        tapAt(map, corner.x, corner.y);
        LatLng moved = tap(map, .85, .1);
        // The move alone enables save.
        assertTrue(save.isEnabled());
        edit.findViewById(R.id.tv_edit_name).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) pop.getContentView().findViewById(R.id.clear_edit)).setText("后花园");
        // Confirms the new name typed into the name popup, then saves.
        pop.getContentView().findViewById(R.id.btn_confirm).performClick();
        save.performClick();

        // The renamed fence is the only one, so get(0) finds it.
        idleUntil(() -> fences().get(0).get("name").getAsString().equals("后花园"));
        JsonArray points = layout(fence("后花园")).getAsJsonArray().get(0).getAsJsonArray();
        assertEquals(3, points.size());
        // Only the third point changes. It now sits where the tap landed, and the first point
        // keeps 30.270 to 1e-6.
        assertEquals(moved.latitude, points.get(2).getAsJsonObject().get("lat").getAsDouble(), 1e-4);
        assertNotEquals(30.278, points.get(2).getAsJsonObject().get("lat").getAsDouble(), 1e-4);
        assertEquals(30.270, points.get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-6);
    }

    @Test
    public void switchesAWifiFenceToAnotherNetwork() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // One scanned network is set up, which the list shows as row 0.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe", "aa:bb:cc:00:22:01", "[WPA2]", -55, 2412)));
        addFence("家里WiFi", 9, WIFI, "阿黄");
        FenceListActivity list = start(FenceListActivity.class);
        idleUntil(() -> rows(list, R.id.refresh_view) == 1);
        row(list, R.id.refresh_view, 0).findViewById(R.id.txt_edit).performClick();
        idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        EditWifiFenceActivity edit = start(EditWifiFenceActivity.class, nextStarted(list));

        // Tapping the network name starts the Wi-Fi list.
        edit.findViewById(R.id.tv_wifi_name).performClick();
        Intent toNets = nextStarted(edit);
        WifiListActivity nets = start(WifiListActivity.class, toNets);
        row(nets, R.id.refresh_listView, 0).performClick();
        // Picking a network finishes the list with a result.
        assertTrue(nets.isFinishing());
        // The list's result is delivered to the edit screen by hand, as the answer to toNets.
        shadowOf(edit).receiveResult(toNets, shadowOf(nets).getResultCode(), shadowOf(nets).getResultIntent());
        // The edit screen now shows the new network's name.
        assertEquals(edit.getString(R.string.wifi_name_value, "Cafe"), ((TextView) edit.findViewById(R.id.tv_wifi_name)).getText().toString());
        ((TextView) edit.findViewById(R.id.et_fence_name)).setText("咖啡馆");
        navText(edit).performClick();

        // Waits until the server has the new name.
        idleUntil(() -> fences().get(0).get("name").getAsString().equals("咖啡馆"));
        JsonObject net = layout(fence("咖啡馆")).getAsJsonObject();
        assertEquals("Cafe", net.get("ssid").getAsString());
        assertEquals("aa:bb:cc:00:22:01", net.get("bssid").getAsString());
        // The centre keeps the stored value while ssid and bssid change.
        assertEquals(120.1551, net.getAsJsonObject("center").get("lng").getAsDouble(), 1e-6);
        // The screen finishes within 1600 ms of the save.
        waitMs(1600);
        assertTrue(edit.isFinishing());
    }
}
