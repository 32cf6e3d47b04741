/*
 * Drives the settings screens against the platform: alarm-type switches, the feedback box, About
 * with its privacy and FAQ web pages, and WebActivity's JavaScript bridge. The alarm and feedback
 * tests read back what the platform stored, through api and platform.feedback, instead of trusting
 * the screen. The bridge test calls the bridge's methods in one fixed order on a single
 * WebActivity: location, new page, image upload, map navigation, share, and back. It first moves
 * the clock forward so that taps are not swallowed by a tap filter's stored time.
 */
package com.veltato.pet.owner.misc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.map.sdk.JMLatLng;
import com.fennovel.map.sdk.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.operates.ServerAddressUtil;
import com.veltato.pet.owner.ui.activity.WebActivity;
import com.veltato.pet.owner.ui.activity.user.AboutActivity;
import com.veltato.pet.owner.ui.activity.user.AlarmSettingActivity;
import com.veltato.pet.owner.ui.activity.user.CommProblemActivity;
import com.veltato.pet.owner.ui.activity.user.FeedbackActivity;
import com.veltato.pet.owner.ui.activity.user.PrivacyActivity;
import com.veltato.pet.owner.utils.GlobalData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J62–J66: alarm types, feedback, About with its privacy and FAQ pages. */
public class SettingsJobsTest extends MiscTest {

    /**
     * Alarm type codes that the platform has switched on for the logged-in owner, kept in the
     * order the platform returns them; the list comparison in the alarm test depends on that
     * order.
     */
    List<String> alarmsOn() throws Exception {
        List<String> on = new ArrayList<>();
        for (JsonElement e : api("/warning/set/getByOwnerId.api", "{}").getAsJsonArray("data"))
            on.add(e.getAsJsonObject().get("warningTypeCode").getAsString());
        return on;
    }

    @Test
    public void alarmTypesAreSwitchedOneByOneAndAllAtOnce() throws Exception {
        AlarmSettingActivity screen = start(AlarmSettingActivity.class);
        CheckBox all = screen.findViewById(R.id.all_check);
        // Waits until the three alarm rows have loaded from the platform.
        waitFor(() -> rows(screen).size() == 3);
        // A new owner has all three types on, so the all box starts checked.
        assertTrue("a new owner gets every alarm", all.isChecked());

        // The row is found by its label, the low-power alarm.
        View lowPower = row(screen, "低电量告警");
        ((CheckBox) lowPower.findViewById(R.id.btn_checkbox)).performClick();
        // Turning off low power leaves the other two codes, and the all box unchecks because not
        // every type is on.
        waitFor(() -> alarmsOn().equals(Arrays.asList("FULL_CHARGE", "OUT_FENCE")) && !all.isChecked());
        assertFalse(((CheckBox) row(screen, "低电量告警").findViewById(R.id.btn_checkbox)).isChecked());

        // Tapped while unchecked, the all box turns every type on.
        all.performClick();
        waitFor(() -> alarmsOn().size() == 3 && all.isChecked());
        assertTrue(((CheckBox) row(screen, "低电量告警").findViewById(R.id.btn_checkbox)).isChecked());
        // A second tap turns every type off, and every row checkbox follows.
        all.performClick();
        waitFor(() -> alarmsOn().isEmpty() && !all.isChecked());
        for (View row : rows(screen)) assertFalse(((CheckBox) row.findViewById(R.id.btn_checkbox)).isChecked());

        // A fresh screen loads its state from the platform. With nothing switched on, the all box
        // starts unchecked, which shows that the changes were stored.
        AlarmSettingActivity again = start(AlarmSettingActivity.class);
        waitFor(() -> rows(again).size() == 3);
        assertFalse(((CheckBox) again.findViewById(R.id.all_check)).isChecked());
    }

    @Test
    public void feedbackOfAtMost80CharactersReachesThePlatform() {
        FeedbackActivity screen = start(FeedbackActivity.class);
        EditText text = screen.findViewById(R.id.edit_edit_remark);
        View save = screen.findViewById(R.id.feedback_save);
        // Whitespace alone counts as blank, and the save button stays disabled.
        text.setText("   ");
        settle();
        assertFalse("blank feedback", save.isEnabled());

        // A seven-character opening plus five-character phrases until the length reaches 90: 7 +
        // 17 × 5 = 92 characters.
        StringBuilder tooLong = new StringBuilder("定位偶尔延迟，");
        while (tooLong.length() < 90) tooLong.append("希望改进。");
        text.setText(tooLong);
        settle();
        // The field cuts the 92 characters down to 80.
        assertEquals(80, text.getText().length());
        // The counter shows the characters used against the maximum, here 80/80.
        assertEquals("80/80", ((TextView) screen.findViewById(R.id.tv_word_left_count)).getText().toString());
        assertTrue(save.isEnabled());
        save.performClick();
        // Submitting finishes the screen once the platform has answered.
        waitFor(screen::isFinishing);
        // The platform received exactly one entry: the first 80 characters.
        assertEquals(Arrays.asList(tooLong.substring(0, 80)), platform.feedback());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyAndFaqPages() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        // The installed version name, with a V prefix.
        assertEquals("V1.1.7", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        // The year is taken at run time, so the assertion holds in any year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(((TextView) about.findViewById(R.id.mInformationHintTv)).getText().toString().contains(year));

        about.findViewById(R.id.user_about_privacy).performClick();
        // Robolectric does not launch the next screen, so it is started by hand from the intent
        // About sent.
        Intent toPrivacy = nextStarted(about);
        PrivacyActivity privacy = start(PrivacyActivity.class, toPrivacy);
        String privacyUrl = shadowOf((WebView) privacy.findViewById(R.id.privacy_web_view)).getLastLoadedUrl();
        assertEquals(platform.baseUrl() + "/static/app/privacy.html", privacyUrl);
        // The page is fetched directly to confirm that the platform really serves the privacy text
        // at that URL.
        assertTrue(page(privacyUrl).contains("隐私政策"));

        about.findViewById(R.id.user_about_common_problem).performClick();
        CommProblemActivity faq = start(CommProblemActivity.class, nextStarted(about));
        FrameLayout frame = faq.findViewById(R.id.frame_web);
        // The WebView is added to the frame when the page loads, and a retry adds a new one, so
        // the last child is the current view.
        WebView web = (WebView) frame.getChildAt(frame.getChildCount() - 1);
        String faqUrl = shadowOf(web).getLastLoadedUrl();
        assertEquals(ServerAddressUtil.Companion.getProblemUrl(), faqUrl);
        assertTrue(page(faqUrl).contains("常见问题"));

        View loading = faq.findViewById(R.id.loadingView);
        // A host-lookup failure, error code -2 in WebViewClient terms, reported through the page's
        // client.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", faqUrl);
        assertEquals("a failed page offers a retry", View.VISIBLE, loading.getVisibility());
        // Tapping the no-data text hides the error view and loads the same URL again in a new
        // WebView.
        loading.findViewById(R.id.txt_no_data).performClick();
        assertEquals(View.GONE, loading.getVisibility());
        WebView retried = (WebView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(faqUrl, shadowOf(retried).getLastLoadedUrl());
    }

    static String page(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // With \A as the delimiter, the whole stream is one token. An empty body makes next()
            // throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void anH5PageReachesTheAppThroughItsJsBridge() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // CommonUtils.isFastClick keeps its last tap in a static
        // The share step at the end hands out a content URI from the app's FileProvider.
        freshFileProvider();
        String page = platform.baseUrl() + "/static/app/problem.html";
        // The extras carry the page URL and the title.
        WebActivity web = start(WebActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", page).putExtra("EXTRA_ACTIVITY1", "宠物主页"));
        WebView view = web.findViewById(R.id.mWebView);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // A link on the page's own host stays in the page; one to another site opens in the browser.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page + "#faq"));
        // Returning true means the app opened the link itself, as the ACTION_VIEW intent below
        // shows.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://outside.example/"));
        Intent outside = nextStarted(web);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://outside.example/", outside.getDataString());
        // The page reaches this object under the name android.
        WebActivity.JsToAndroid js = (WebActivity.JsToAndroid) shadowOf(view).getJavascriptInterface("android");

        LocationManager locations = (LocationManager) web.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, a location request asks the user to turn location on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        js.jumpApp("location");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(text(ask.getWindow().getDecorView()).contains("请打开位置信息后重试"));
        // Declining through the left button makes the bridge call the page's failure callback.
        ask.findViewById(R.id.btn_left).performClick();
        assertEquals("javascript:getLocation.onFail()", shadowOf(view).getLastEvaluatedJavascript());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        js.jumpApp("location");
        // With GPS on, the answer is delivered through evaluated JavaScript: onSuccess with a JSON
        // object.
        waitFor(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).startsWith("javascript:getLocation.onSuccess("));
        String answer = shadowOf(view).getLastEvaluatedJavascript();
        // The JSON sits between the first opening and the last closing parenthesis of the call.
        JsonObject at = new JsonParser().parse(answer.substring(answer.indexOf('(') + 1, answer.lastIndexOf(')'))).getAsJsonObject();
        // The phone's position in this setup is 30.2741, 120.1551 in GCJ-02. The page receives it
        // converted to BD-09, while GlobalData keeps the unconverted latitude.
        JMLatLng bd09 = Util.gcj02covertToBd09(30.2741, 120.1551);
        assertEquals(bd09.latitude, at.get("latitude").getAsDouble(), 1e-4);
        assertEquals(bd09.longitude, at.get("longitude").getAsDouble(), 1e-4);
        assertEquals("浙江省杭州市西湖区", at.get("address").getAsString());
        assertEquals(30.2741, GlobalData.Companion.latLng().latitude, 1e-4);

        // newPage opens a second WebActivity on the given URL.
        js.jumpApp("newPage", page + "?pet=1");
        Intent next = nextStarted(web);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page + "?pet=1", next.getStringExtra("EXTRA_ACTIVITY"));

        js.jumpApp("uploadImg");
        settle();
        // select2 in the upload popup picks from the album.
        popup().getContentView().findViewById(R.id.select2).performClick();
        Intent album = nextStarted(web);
        shadowOf(web).receiveResult(album, Activity.RESULT_OK, new Intent().setData(BusinessJobsTest.photo()));
        // The image goes back through loadUrl, not evaluateJavascript, as a base64 PNG data URL
        // passed to chooseImg.onSuccess.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:chooseImg.onSuccess(\"data:image/png;base64,"));

        PackageManager pm = web.getPackageManager();
        // With both map apps installed, the navigation picker lists two entries.
        for (String app : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) shadowOf(pm).installPackage(PushUpdateJobsTest.pkg(app));
        // The bridge takes longitude first, then latitude.
        js.navigation(120.1615, 30.2800);
        ListView maps = popup().getContentView().findViewById(R.id.lv_map_list);
        assertEquals(2, maps.getAdapter().getCount());
        maps.performItemClick(maps.getAdapter().getView(0, null, maps), 0, 0);
        assertTrue(ShadowToast.showedToast("正在打开百度地图"));

        run(1000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps line breaks out of the base64 text, so the data URL stays a single string.
        js.share("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        Intent chooser = nextStarted(web);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared image is offered as a content URI from the app's FileProvider.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.veltato.pet.owner.fileprovider/"));

        js.jumpApp("back");
        assertTrue(web.isFinishing());
    }
}
