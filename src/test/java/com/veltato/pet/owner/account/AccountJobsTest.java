/*
 * Runs eleven account jobs end to end: each test drives the app's screens under Robolectric,
 * typing into fields, clicking views and answering dialogs, popups and pickers, then checks both
 * what the app shows or saves and what the platform server holds, read back over HTTP. The helpers
 * keep the jobs short: api posts a JSON body and returns the envelope, newOwner and login prepare
 * accounts directly on the platform, and session plants a token as a kept login would. SharedPre
 * is wiped before and after every test, so the only state the jobs share is the owner registered
 * once in registerOwner.
 */
package com.veltato.pet.owner.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fennovel.basesevice.comm.BasePermissionConfig;
import com.fennovel.basesevice.view.LinearItemEditView;
import com.fennovel.basesevice.view.LinearItemView;
import com.fennovel.basesevice.view.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltato.comm.popupwindow.WheelView;
import com.veltato.pet.owner.AppTest;
import com.veltato.pet.owner.MainApplication;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.operates.ServerAddressUtil;
import com.veltato.pet.owner.ui.activity.BrowseImgActivity;
import com.veltato.pet.owner.ui.activity.GuideBannerActivity;
import com.veltato.pet.owner.ui.activity.LoginActivity;
import com.veltato.pet.owner.ui.activity.MainActivity;
import com.veltato.pet.owner.ui.activity.SplashActivity;
import com.veltato.pet.owner.ui.activity.user.ChangePasswordActivity;
import com.veltato.pet.owner.ui.activity.user.EditUserInfoActivity;
import com.veltato.pet.owner.ui.activity.user.ForgetPwdActivity;
import com.veltato.pet.owner.ui.activity.user.PrivacyActivity;
import com.veltato.pet.owner.ui.activity.user.RegisterInfoActivity;
import com.veltato.pet.owner.ui.activity.user.SecurityCenterActivity;
import com.veltato.pet.owner.ui.activity.user.SelectPetDeviceActivity;
import com.veltato.pet.owner.ui.activity.user.UserInfoActivity;
import com.veltato.pet.owner.utils.SharedPre;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import petplatform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs J1-J11 run from the app's screens against the platform stand-in.
 */
public class AccountJobsTest extends AppTest {

    /**
     * The class-wide owner: j2, j9 and j11 log in with it, and j8 uses its phone as a number that
     * is already taken.
     */
    static final String OWNER = "13900000001", OWNER_PWD = "hua123";

    @BeforeClass
    public static void registerOwner() throws Exception {
        // Runs once before any test, so this phone must not yet be registered on the platform; the
        // name, phone and address sent here are what j9 expects the profile to show.
        newOwner(OWNER, OWNER_PWD, "李小花", "11010119900307002X", "310000", "310100", "310104");
    }

    /** SharedPre keeps its preferences in a static field, which outlives each test's application. */
    @Before
    @After
    public void forgetSavedState() {
        // commit writes synchronously, so the cleared values are gone before the next screen reads
        // them; without this a token or USED_BEFORE flag left by one job would change where the
        // splash and guide lead in the next.
        SharedPre.getInstance(app()).getSP().edit().clear().commit();
    }

    // ------------------------------------------------------------------ helpers

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the 128-bit digest positive and %032x pads to 32 hex digits, so a digest
        // whose first byte is 0x0a keeps its leading zero instead of coming out 31 characters
        // long.
        return String.format("%032x", new BigInteger(1, d));
    }

    /** One platform call: the envelope it answers. */
    static JsonObject api(String path, String token, Object... kv) throws Exception {
        // kv alternates key and value: ("phone", p, "type", 0) becomes {"phone":p,"type":"0"}; an
        // odd count throws ArrayIndexOutOfBoundsException on the missing value.
        JsonObject body = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            // String arrays, such as newOwner's region, go out as JSON arrays.
            if (v instanceof String[]) {
                JsonArray a = new JsonArray();
                for (String s : (String[]) v) a.add(s);
                body.add((String) kv[i], a);
            } else {
                // Every other value is sent as its toString, so numbers travel as strings, and
                // null becomes a JSON null.
                body.addProperty((String) kv[i], v == null ? null : v.toString());
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL(platform.baseUrl() + path).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The session travels in a token header; calls made before login pass null and send none.
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // On an HTTP error status getInputStream throws IOException, so only answered envelopes
        // reach the parser; failures the platform reports inside the envelope come back through
        // its code and message.
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Registers an owner on the platform (as the app's register screens do) and logs in: the token. */
    static String newOwner(String phone, String pwd, String name, String idCard, String... region) throws Exception {
        // Requests a REGISTER code first so the platform has one to hand back through
        // PlatformServer.lastCode.
        api("/verifyCode/send.api", null, "phone", phone, "type", "REGISTER");
        // The password goes as its MD5, the same form j4 sees the register screen pass on; the
        // region array is sent as given.
        api("/my/register.api", null, "phone", phone, "password", md5(pwd), "verifyCode", PlatformServer.lastCode(phone),
                "name", name, "type", 0, "idCard", idCard, "region", region, "address", "建国路8号");
        // Returns whatever login returns, so a failed registration surfaces as a login message
        // instead of a token.
        return login(phone, pwd);
    }

    static String login(String phone, String pwd) throws Exception {
        JsonObject r = api("/login.api", null, "username", phone, "password", md5(pwd));
        // Code 0 yields the token and any other code the message, so callers tell them apart by
        // value: the jobs take a length of 32 as success and compare messages such as
        // "password_error" or "user_not_exist".
        return r.get("code").getAsInt() == 0 ? r.getAsJsonObject("result").get("token").getAsString() : r.get("message").getAsString();
    }

    static JsonObject detail(String token) throws Exception {
        // The profile record sits under result.data; an envelope without a result throws
        // NullPointerException here.
        return api("/my/infoDetail.api", token).getAsJsonObject("result").getAsJsonObject("data");
    }

    /** Logs the app in as a kept session would: the token saved where the app keeps it. */
    static void session(String token) {
        // Writes the token to both places j3 sees a real login fill, so screens start as a
        // logged-in user without passing through login.
        SharedPre.getInstance(app()).saveToken(token);
        MainApplication.Companion.get().setToken(token);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Writes into the right-hand text of a LinearItemEditView row instead of a plain EditText.
     */
    static void typeRight(Activity a, int id, String text) {
        ((LinearItemEditView) a.findViewById(id)).getTvRight().setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Every click is followed by settle, so callers need not settle before asserting.
        settle();
    }

    /** Everything the latest dialog shows (the app's message box, an alert...). */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        // With no dialog, or one already dismissed, the result is "", so contains checks fail
        // instead of throwing.
        if (d != null && d.isShowing()) {
            for (TextView t : views(d.getWindow().getDecorView(), TextView.class)) {
                // Only visible TextViews count, each followed by '|': a box with title A and
                // message B gives "A|B|".
                if (t.getVisibility() == View.VISIBLE) out.append(t.getText()).append('|');
            }
        }
        return out.toString();
    }

    /** The views of this type under root, in layout order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Depth-first, parent before its children in child index order, root included when it
        // matches; pickRegion relies on this order to pick the third NumberPicker.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** Lets the app's message box time out (1.5 s), which is when the screens move on. */
    static void messageTimesOut() {
        // 1600 ms just passes the 1.5 s timeout; idling less leaves the screen where it is, so
        // isFinishing and next-started checks would fail.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        settle();
    }

    static String lastToast() {
        // String.valueOf turns a missing toast into "null", so assertEquals reports a mismatch
        // instead of comparing against null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Picks a picture the way the screens receive one: the album answers with a file Uri. */
    public static void pickPicture(Activity screen, int slot, Uri picture) {
        // Granting the album and camera permissions first keeps the click from stopping at a
        // permission request.
        shadowOf(app()).grantPermissions(BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA);
        click(screen, slot);
        View sheet = shadowOf(app()).getLatestPopupWindow().getContentView();
        // select2 on the popup sheet is the album choice, as the ACTION_GET_CONTENT assertion
        // below confirms.
        sheet.findViewById(R.id.select2).performClick();
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // Hands the screen its own request intent back with RESULT_OK and the Uri as data, the way
        // an album app answers.
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
    }

    public static Uri png(String name) throws Exception {
        File f = new File(app().getCacheDir(), name + ".png");
        // A 12 by 8 bitmap of one colour is enough for a readable PNG; each name gets its own file
        // in the cache directory, so j5 and j10 upload separate files.
        Bitmap b = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Confirms the region picker, first turning the district wheel to the named district if given. */
    static void pickRegion(String district) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        if (district != null) {
            // Index 2 is the third NumberPicker in layout order, taken as the district wheel; the
            // value is the position of the named district among its displayed values, and indexOf
            // gives -1 for a name not listed.
            NumberPicker districts = views(picker.getWindow().getDecorView(), NumberPicker.class).get(2);
            districts.setValue(Arrays.asList(districts.getDisplayedValues()).indexOf(district));
        }
        // With null the picker is confirmed on what it shows on opening; j5 expects that choice to
        // reach the platform as 北京市东城区.
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    static String started(Intent i) {
        // Throws NullPointerException for an intent without a component.
        return i.getComponent().getClassName();
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void j1_agreementLinksOpenThePolicyPagesRefusingQuitsAndAcceptingIsKept() {
        // A fresh launch: forgetSavedState cleared AGREE_PRIVACY, so the splash opens the
        // agreement dialog.
        SplashActivity splash = start(SplashActivity.class);
        Dialog agreement = ShadowDialog.getLatestDialog();
        TextView text = agreement.findViewById(R.id.dialog_privacy_tv);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Sorting by span start makes the array index match the order in the text: links[0] is the
        // user agreement, links[1] the privacy policy.
        Arrays.sort(links, Comparator.comparingInt(spanned::getSpanStart));
        assertEquals("《用户协议》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());

        // Calling onClick directly acts as a tap; each link should start PrivacyActivity, whose
        // WebView is checked for the address it loaded.
        links[0].onClick(text);
        PrivacyActivity terms = start(PrivacyActivity.class, nextStarted(splash));
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.privacy_web_view)).getLastLoadedUrl().endsWith("method=traceAgreement"));
        links[1].onClick(text);
        PrivacyActivity privacy = start(PrivacyActivity.class, nextStarted(splash));
        assertEquals(ServerAddressUtil.Companion.getPrivacyUrl(), shadowOf((WebView) privacy.findViewById(R.id.privacy_web_view)).getLastLoadedUrl());

        // btn_left refuses: the splash finishes, starts nothing and does not record agreement.
        agreement.findViewById(R.id.btn_left).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(SharedPre.getInstance(app()).getBoolean("AGREE_PRIVACY"));

        // Next launch, the intro already seen: accepting goes on to login at once.
        SharedPre.getInstance(app()).saveBoolean("USED_BEFORE", true);
        // This launch has USED_BEFORE set, so accepting skips the guide; the accept also persists
        // AGREE_PRIVACY.
        SplashActivity again = start(SplashActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(LoginActivity.class.getName(), started(nextStarted(again)));
        assertTrue(SharedPre.getInstance(app()).getBoolean("AGREE_PRIVACY"));
    }

    @Test
    public void j2_introSwipedWithAKeptSessionOpensTheMainScreen() throws Exception {
        // A token the platform really issued is planted, so the guide's exit should choose the
        // main screen over login.
        session(login(OWNER, OWNER_PWD));
        GuideBannerActivity guide = start(GuideBannerActivity.class);
        ViewPager pages = guide.findViewById(R.id.mForegroundBanner);
        assertEquals(3, pages.getAdapter().getCount());
        // Moves through pages 1 and 2 in turn, ending on the last of the three before go-next is
        // pressed.
        for (int i = 1; i < 3; i++) pages.setCurrentItem(i);
        settle();
        click(guide, R.id.mGoNext);
        assertEquals(MainActivity.class.getName(), started(nextStarted(guide)));
        assertTrue(guide.isFinishing());
        // Leaving the guide records USED_BEFORE, the flag j1 sets by hand to skip the intro.
        assertTrue(SharedPre.getInstance(app()).getBoolean("USED_BEFORE"));
    }

    @Test
    public void j3_logInWithTheAccountAfterAWrongPassword() throws Exception {
        String phone = "13700000003";
        // A fresh account per job keeps password changes in one job from reaching another.
        newOwner(phone, "secret1", "赵一", "440305198511203317", "110000", "110100", "110101");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.user_enter_account, phone);
        type(login, R.id.user_password, "secret9");
        click(login, R.id.user_button_login);
        // The dialog text doubles as the failure message so a failing run shows what the box said;
        // a wrong password must start nothing.
        assertTrue(dialogText(), dialogText().contains("密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.user_password, "secret1");
        click(login, R.id.user_button_login);
        assertTrue(dialogText().contains("登录成功"));
        // Success only shows a message; the move to the main screen happens when it times out.
        messageTimesOut();
        assertEquals(MainActivity.class.getName(), started(nextStarted(login)));
        assertTrue(login.isFinishing());
        SharedPre saved = SharedPre.getInstance(app());
        assertEquals(phone, saved.getAccount());
        // Only the account is kept: the saved password is empty and no preference holds the plain
        // password.
        assertEquals("", saved.getUserPswd());
        assertFalse(saved.getSP().getAll().containsValue("secret1"));
        assertEquals(saved.getToken(), MainApplication.Companion.get().getToken());
        // Code 0 from /my/info.api shows the saved token is one the platform accepts.
        assertEquals(0, api("/my/info.api", saved.getToken()).get("code").getAsInt());
    }

    @Test
    public void j4_registerStepOneChecksThePhoneAndTheSmsCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.txt_register);
        Intent toRegister = nextStarted(login);
        // The register link reuses ForgetPwdActivity in register mode, chosen by the from extra;
        // in that mode the agreement line tv_agree is visible.
        assertEquals(ForgetPwdActivity.TO_REGISTER, toRegister.getIntExtra("from", -1));
        ForgetPwdActivity page = start(ForgetPwdActivity.class, toRegister);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_agree).getVisibility());

        String phone = "13700000004";
        // Ten digits: the page refuses them with a toast and, as the null lastCode confirms, never
        // asks the platform for a code.
        type(page, R.id.edit_phone_number, "1370000000");
        click(page, R.id.txt_get_veri_code);
        assertEquals("请输入正确的手机号", lastToast());
        assertNull(PlatformServer.lastCode("1370000000"));

        type(page, R.id.edit_phone_number, phone);
        click(page, R.id.txt_get_veri_code);
        String code = PlatformServer.lastCode(phone);
        type(page, R.id.edit_verification_code, code);
        type(page, R.id.edit_new_pwd, "pass44");
        click(page, R.id.btn_confirm);
        // Step one passes its inputs on: the phone, the code as typed and the MD5 of the password.
        Intent next = nextStarted(page);
        assertEquals(RegisterInfoActivity.class.getName(), started(next));
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals(code, next.getStringExtra("verifyCode"));
        assertEquals(md5("pass44"), next.getStringExtra("password"));
    }

    @Test
    public void j5_registerStepTwoSendsTheCompanyProfileWithIdCardPhotos() throws Exception {
        String phone = "13700000005";
        // Step two is started directly with the extras step one hands over (see j4), after a real
        // REGISTER code is requested so the platform accepts it.
        api("/verifyCode/send.api", null, "phone", phone, "type", "REGISTER");
        Intent fromStepOne = new Intent().putExtra("phone", phone).putExtra("verifyCode", PlatformServer.lastCode(phone))
                .putExtra("password", md5("pass55"));
        RegisterInfoActivity reg = start(RegisterInfoActivity.class, fromStepOne);
        typeRight(reg, R.id.user_name, "某某科技");
        click(reg, R.id.type);
        View types = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((WheelView) types.findViewById(R.id.whv_selector)).setSeletion(1);
        types.findViewById(R.id.txt_confirm).performClick();
        assertEquals("企业", ((LinearItemView) reg.findViewById(R.id.type)).getRightTrimText());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.legal).getVisibility());
        typeRight(reg, R.id.legal, "张三");
        click(reg, R.id.area);
        pickRegion(null);
        type(reg, R.id.tv_holder_address, "长安街1号");
        pickPicture(reg, R.id.rl_face, png("face"));
        pickPicture(reg, R.id.rl_back, png("back"));
        // The previews may appear only after later work runs, so the test idles until both have
        // drawables before saving.
        idleUntil(() -> ((ImageView) reg.findViewById(R.id.face_iv)).getDrawable() != null
                && ((ImageView) reg.findViewById(R.id.back_iv)).getDrawable() != null);

        // This number fails the screen's ID-card check with a toast, and the platform never
        // receives the account, as the user_not_exist login shows.
        typeRight(reg, R.id.tv_holder_id_card, "110101199003070021");
        click(reg, R.id.save);
        assertEquals("请输入正确的身份证号码", lastToast());
        assertEquals("user_not_exist", login(phone, "pass55"));

        typeRight(reg, R.id.tv_holder_id_card, "11010119900307002X");
        click(reg, R.id.save);
        // Success returns to login only after the message times out, with CLEAR_TOP so screens
        // above an existing login are removed.
        assertTrue(dialogText().contains("注册成功"));
        messageTimesOut();
        Intent back = nextStarted(reg);
        assertEquals(LoginActivity.class.getName(), started(back));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        JsonObject user = detail(login(phone, "pass55"));
        assertEquals("某某科技", user.get("name").getAsString());
        assertEquals("长安街1号", user.get("address").getAsString());
        assertEquals("北京市东城区", user.get("district").getAsString());
        assertFalse(user.get("gender").getAsBoolean());
        String front = user.get("idCardImgFront").getAsString(), rear = user.get("idCardImgBack").getAsString();
        // Both photos must have been uploaded, as separate files under /files/.
        assertTrue(front.startsWith(platform.baseUrl() + "/files/"));
        assertTrue(rear.startsWith(platform.baseUrl() + "/files/"));
        assertNotEquals(front, rear);
    }

    @Test
    public void j6_resetAForgottenPasswordAfterAWrongCode() throws Exception {
        String phone = "13700000006";
        newOwner(phone, "old666", "钱六", "440305198511203317", "110000", "110100", "110101");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.txt_forget_pwd);
        ForgetPwdActivity page = start(ForgetPwdActivity.class, nextStarted(login));
        type(page, R.id.edit_phone_number, phone);
        click(page, R.id.txt_get_veri_code);
        String code = PlatformServer.lastCode(phone);
        // Picks a code sure to differ from the real one: 654321 if the sent code happens to be
        // 123456, otherwise 123456.
        type(page, R.id.edit_verification_code, code.equals("123456") ? "654321" : "123456");
        type(page, R.id.edit_new_pwd, "new666");
        click(page, R.id.btn_confirm);
        assertTrue(dialogText().contains("验证码错误"));
        // A refused reset leaves the old password in force, so the new one still fails.
        assertEquals("password_error", login(phone, "new666"));

        // The phone and new password stay in their fields; only the code is retyped.
        type(page, R.id.edit_verification_code, code);
        click(page, R.id.btn_confirm);
        assertTrue(dialogText().contains("密码重置成功"));
        messageTimesOut();
        assertTrue(page.isFinishing());
        // A 32-character answer is the token these jobs expect on success; the old password must
        // now fail.
        assertEquals(32, login(phone, "new666").length());
        assertEquals("password_error", login(phone, "old666"));
    }

    @Test
    public void j7_changePasswordClearsTheSavedLogin() throws Exception {
        String phone = "13700000007";
        session(newOwner(phone, "old777", "孙七", "440305198511203317", "110000", "110100", "110101"));
        SecurityCenterActivity security = start(SecurityCenterActivity.class);
        click(security, R.id.txt_update_pwd);
        Intent toChange = nextStarted(security);
        assertEquals(ChangePasswordActivity.class.getName(), started(toChange));
        ChangePasswordActivity page = start(ChangePasswordActivity.class, toChange);
        // A wrong old password must leave the session alone, so the saved token is still present.
        type(page, R.id.edit_old_pwd, "old000");
        type(page, R.id.edit_new_pwd, "new777");
        click(page, R.id.btn_confirm);
        assertTrue(dialogText().contains("原密码错误"));
        assertFalse(SharedPre.getInstance(app()).getToken().isEmpty());

        type(page, R.id.edit_old_pwd, "old777");
        click(page, R.id.btn_confirm);
        assertTrue(dialogText().contains("密码修改成功"));
        // A successful change clears the saved token and password at once, before the message
        // times out and the page finishes, so the next start needs a fresh login.
        assertEquals("", SharedPre.getInstance(app()).getToken());
        assertEquals("", SharedPre.getInstance(app()).getUserPswd());
        messageTimesOut();
        assertTrue(page.isFinishing());
        assertEquals(32, login(phone, "new777").length());
    }

    @Test
    public void j8_changeThePhoneNumberFromTheProfileEditor() throws Exception {
        String phone = "13700000008", newPhone = "13700000088";
        session(newOwner(phone, "pw8888", "周八", "440305198511203317", "110000", "110100", "110101"));
        SecurityCenterActivity security = start(SecurityCenterActivity.class);
        click(security, R.id.txt_update_phone);
        // Only the security centre's intent is checked here; the change itself is driven through
        // the profile editor, which starts ForgetPwdActivity for a result.
        assertEquals(ForgetPwdActivity.TO_CHANGE_PHONE, nextStarted(security).getIntExtra("from", -1));
        UserInfoActivity info = start(UserInfoActivity.class);
        ((NavigationView) info.findViewById(R.id.nav_bar)).getRightButton().performClick();
        EditUserInfoActivity edit = start(EditUserInfoActivity.class, nextStarted(info));
        click(edit, R.id.edit_phone);
        ShadowActivity.IntentForResult toChange = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ForgetPwdActivity.TO_CHANGE_PHONE, toChange.intent.getIntExtra("from", -1));
        ForgetPwdActivity page = start(ForgetPwdActivity.class, toChange.intent);

        // OWNER already has an account, so a code request for it must be refused.
        type(page, R.id.edit_phone_number, OWNER);
        click(page, R.id.txt_get_veri_code);
        assertTrue(dialogText().contains("手机号已注册"));

        type(page, R.id.edit_phone_number, newPhone);
        click(page, R.id.txt_get_veri_code);
        type(page, R.id.edit_verification_code, PlatformServer.lastCode(newPhone));
        // The new-password field carries the account's current password; the logins below show it
        // stays valid under the new number.
        type(page, R.id.edit_new_pwd, "pw8888");
        click(page, R.id.btn_confirm);
        assertTrue(dialogText().contains("手机号修改成功"));
        messageTimesOut();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The test hands the page's result to the editor itself; the editor then shows the new
        // number.
        shadowOf(edit).receiveResult(toChange.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(newPhone, ((LinearItemView) edit.findViewById(R.id.edit_phone)).getRightTrimText());
        assertEquals(32, login(newPhone, "pw8888").length());
        // The old number no longer identifies any account.
        assertEquals("user_not_exist", login(phone, "pw8888"));
    }

    @Test
    public void j9_viewMyProfile() throws Exception {
        // Logs in as the class's shared owner, whose registration data the profile rows are
        // compared with.
        session(login(OWNER, OWNER_PWD));
        UserInfoActivity info = start(UserInfoActivity.class);
        assertEquals("李小花", ((LinearItemView) info.findViewById(R.id.user_name)).getRightTrimText());
        assertEquals("女", ((LinearItemView) info.findViewById(R.id.sex)).getRightTrimText());
        assertEquals(OWNER, ((LinearItemView) info.findViewById(R.id.phone_number)).getRightTrimText());
        assertEquals("上海市徐汇区", ((TextView) info.findViewById(R.id.area)).getText().toString());
        assertEquals("建国路8号", ((TextView) info.findViewById(R.id.txt_address)).getText().toString());
        // tv_name is expected to hold the name's first two characters while the head image view
        // stays gone.
        assertEquals("李小", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.user_me_head).getVisibility());

        // No ID-card photo yet: tapping it opens nothing.
        click(info, R.id.img_face);
        assertNull(shadowOf(info).getNextStartedActivity());
        // The pet row opens SelectPetDeviceActivity with a type extra of 6.
        click(info, R.id.rl_pet);
        Intent pets = nextStarted(info);
        assertEquals(SelectPetDeviceActivity.class.getName(), started(pets));
        assertEquals(6, pets.getIntExtra("type", 0));
    }

    @Test
    public void j10_editTheProfileWithAvatarAndIdCardPhotos() throws Exception {
        String phone = "13700000010";
        // The token is kept to read the platform record after saving.
        String token = newOwner(phone, "pw1010", "吴十", "440305198511203317", "110000", "110100", "110101");
        session(token);
        UserInfoActivity info = start(UserInfoActivity.class);
        ((NavigationView) info.findViewById(R.id.nav_bar)).getRightButton().performClick();
        // The editor is started for a result, which is delivered back to the profile at the end to
        // make it refresh.
        ShadowActivity.IntentForResult toEdit = shadowOf(info).getNextStartedActivityForResult();
        EditUserInfoActivity edit = start(EditUserInfoActivity.class, toEdit.intent);
        typeRight(edit, R.id.edit_name, "王大锤");
        type(edit, R.id.edit_address, "人民路2号");
        click(edit, R.id.edit_area);
        // Turns the district wheel to 朝阳区, which the platform record later shows as 北京市朝阳区.
        pickRegion("朝阳区");

        // gone.png is never written, so this pick cannot load and the avatar's delete button stays
        // hidden; a real picture then shows it.
        pickPicture(edit, R.id.head_img, Uri.fromFile(new File(app().getCacheDir(), "gone.png")));
        assertEquals(View.GONE, edit.findViewById(R.id.head_delete).getVisibility());
        pickPicture(edit, R.id.head_img, png("avatar"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.head_delete).getVisibility());
        pickPicture(edit, R.id.line_face, png("front"));
        pickPicture(edit, R.id.line_back, png("back"));
        click(edit, R.id.save);
        // The success box may appear only after further work runs, so the test idles until it does
        // before letting it time out.
        idleUntil(() -> dialogText().contains("信息保存成功"));
        messageTimesOut();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        JsonObject user = detail(token);
        assertEquals("王大锤", user.get("name").getAsString());
        assertEquals("人民路2号", user.get("address").getAsString());
        assertEquals("北京市朝阳区", user.get("district").getAsString());
        for (String k : new String[]{"avatar", "idCardImgFront", "idCardImgBack"}) {
            assertTrue(k, user.get(k).getAsString().startsWith(platform.baseUrl() + "/files/"));
        }

        // Delivering the editor's RESULT_OK to the profile screen makes it show the new name.
        shadowOf(info).receiveResult(toEdit.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals("王大锤", ((LinearItemView) info.findViewById(R.id.user_name)).getRightTrimText());
        click(info, R.id.img_back);
        Intent photos = nextStarted(info);
        assertEquals(BrowseImgActivity.class.getName(), started(photos));
        // Tapping the back photo opens the viewer on both ID-card photos, with index 1 selecting
        // the back one, second in the list.
        assertEquals(2, ((java.util.List<?>) photos.getSerializableExtra("imgList")).size());
        assertEquals(1, photos.getIntExtra("index", -1));
    }

    @Test
    public void j11_logOutFromTheMeTabAfterCancellingOnce() throws Exception {
        session(login(OWNER, OWNER_PWD));
        // a page closed before the logout is no longer held by the app
        ActivityController<SecurityCenterActivity> closed = Robolectric.buildActivity(SecurityCenterActivity.class).setup().destroy();
        // activityList is static, hence get(null) after making it accessible; the destroyed screen
        // must not remain in it.
        java.lang.reflect.Field held = MainApplication.class.getDeclaredField("activityList");
        held.setAccessible(true);
        assertFalse(((List<?>) held.get(null)).contains(closed.get()));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_me);
        click(main, R.id.txt_exsit);
        assertTrue(dialogText().contains("确定要退出登录吗？"));
        // btn_left cancels: the main screen stays and the token is kept.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertFalse(main.isFinishing());
        assertFalse(SharedPre.getInstance(app()).getToken().isEmpty());

        click(main, R.id.txt_exsit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        settle();
        // The login screen is read from the application's shadow, not the activity's, and carries
        // NEW_TASK, which a start from the application context needs.
        Intent toLogin = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started(toLogin));
        assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(main.isFinishing());
        // Logging out clears the token both in SharedPre and in the application object.
        assertEquals("", SharedPre.getInstance(app()).getToken());
        assertTrue(MainApplication.Companion.get().getToken().isEmpty());
    }
}
