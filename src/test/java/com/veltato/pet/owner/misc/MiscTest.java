package com.veltato.pet.owner.misc;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltato.pet.owner.AppTest;
import com.veltato.pet.owner.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import petplatform.PlatformServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of this group's tests: a fresh owner per test, logged in through the platform's HTTP
 * API, with 旺财 and 咪咪 bound to seeded collars and 小黑 without one.
 */
public abstract class MiscTest extends AppTest {
    private static int users;
    protected String phone, token;

    static JsonObject post(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(platform.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** The result of a call made with this test's owner token (null if none); fails on an error answer. */
    JsonObject api(String path, String json) throws Exception {
        JsonObject answer = post(path, token, json);
        if (answer.get("code").getAsInt() != 0) throw new AssertionError(path + ": " + answer);
        return answer.get("result").isJsonObject() ? answer.getAsJsonObject("result") : null;
    }

    @Before
    public void logIn() throws Exception {
        phone = "1380000" + String.format("%04d", ++users);
        post("/verifyCode/send.api", null, "{\"phone\":\"" + phone + "\",\"type\":\"REGISTER\"}");
        post("/my/register.api", null, "{\"phone\":\"" + phone + "\",\"password\":\"pw\",\"name\":\"李四\",\"verifyCode\":\""
                + PlatformServer.lastCode(phone) + "\"}");
        token = post("/login.api", null, "{\"username\":\"" + phone + "\",\"password\":\"pw\"}")
                .getAsJsonObject("result").get("token").getAsString();
        long twoYears = System.currentTimeMillis() - 2L * 366 * 24 * 3600 * 1000;
        api("/pet/add.api", "{\"name\":\"旺财\",\"speciesId\":1,\"breedId\":101,\"use\":1,\"birth\":" + twoYears + ",\"imei\":\"860000000000001\"}");
        api("/pet/add.api", "{\"name\":\"咪咪\",\"speciesId\":2,\"breedId\":201,\"use\":9,\"birth\":" + twoYears + ",\"imei\":\"860000000000002\"}");
        api("/pet/add.api", "{\"name\":\"小黑\",\"speciesId\":1,\"breedId\":103,\"use\":2,\"birth\":" + twoYears + "}");
        MainApplication.Companion.get().setToken(token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /** Frees the seeded collars for the next owner. */
    @After
    public void unbindAll() throws Exception {
        for (JsonElement e : api("/pet/listChange.api", "{}").getAsJsonArray("data")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("device").isJsonObject())
                api("/pet/unBind.api", "{\"id\":" + p.get("id") + ",\"imei\":\"" + p.getAsJsonObject("device").get("imei").getAsString() + "\"}");
        }
    }

    /** The id of this owner's pet called name. */
    long petId(String name) throws Exception {
        for (JsonElement e : api("/pet/listChange.api", "{}").getAsJsonArray("data"))
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject().get("id").getAsLong();
        throw new AssertionError("no pet " + name);
    }

    /** Like idleUntil, but lets the main looper's clock run too (dialog timeouts, layout passes). */
    static void waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (Boolean.TRUE.equals(done.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** Lets the network answer and the clock run for a while. */
    static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
    }

    static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup shown", p);
        return p;
    }

    /** All text shown in view and its children, one piece per line. */
    static String text(View v) {
        StringBuilder out = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(text(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    static RecyclerView list(View root) {
        if (root instanceof RecyclerView) return (RecyclerView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) root).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    /** The rows the list under root shows, once it has laid them out. */
    static List<View> rows(View root) {
        RecyclerView r = list(root);
        run(100);
        List<View> out = new ArrayList<>();
        if (!r.isShown()) return out;
        for (int i = 0; i < r.getChildCount(); i++) out.add(r.getChildAt(i));
        return out;
    }

    static List<View> rows(Activity a) {
        return rows(a.getWindow().getDecorView());
    }

    /** The row of the list under root that shows this text. */
    static View row(View root, String shown) {
        for (View v : rows(root)) if (text(v).contains(shown)) return v;
        throw new AssertionError("no row shows " + shown);
    }

    static View row(Activity a, String shown) {
        return row(a.getWindow().getDecorView(), shown);
    }

    /**
     * Keeps external storage where PhotoUtils found it when first loaded (as on a device, where it
     * does not move between runs) and forgets FileProvider roots an earlier test left in its cache.
     */
    static void freshFileProvider() throws Exception {
        java.io.File root = new java.io.File(com.veltato.pet.owner.utils.PhotoUtils.TEMPORARY_IMG_PATH).getParentFile().getParentFile();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
