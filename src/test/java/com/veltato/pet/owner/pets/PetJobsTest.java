/*
 * Robolectric tests that drive the pet screens against the platform's HTTP API. One owner with
 * four pets is created once for the class, and before each test the app is given that owner's
 * token and user info. Tests write into views directly and pass activity results between screens
 * by hand through shadow APIs (returnTo, back, receiveResult). They then check both what the
 * screens show and what the platform stored, read back through Owner. The static helpers at the
 * end find views by walking the view tree and flatten visible text into "|"-joined strings that
 * assertions compare whole. The owner and pet ids are static state shared by every test.
 */
package com.veltato.pet.owner.pets;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.basesevice.utils.CommonUtils;
import com.fennovel.basesevice.view.LinearItemEditView;
import com.fennovel.basesevice.view.LinearItemView;
import com.fennovel.basesevice.view.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltato.comm.date.wheelview.views.WheelView;
import com.veltato.pet.owner.AppTest;
import com.veltato.pet.owner.MainApplication;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.account.AccountJobsTest;
import com.veltato.pet.owner.entitys.bean.FindPetBean;
import com.veltato.pet.owner.entitys.resp.MainDevice;
import com.veltato.pet.owner.entitys.resp.MainPet;
import com.veltato.pet.owner.entitys.resp.PetListBean;
import com.veltato.pet.owner.entitys.resp.UserInfo;
import com.veltato.pet.owner.ui.activity.pet.AddPetActivity;
import com.veltato.pet.owner.ui.activity.pet.EditPetActivity;
import com.veltato.pet.owner.ui.activity.pet.FindPetActivity;
import com.veltato.pet.owner.ui.activity.pet.PetDetailActivity;
import com.veltato.pet.owner.ui.activity.pet.QRScannerActivity;
import com.veltato.pet.owner.ui.activity.pet.SaveFindPetImgActivity;
import com.veltato.pet.owner.ui.activity.pet.SelectBreedActivity;
import com.veltato.pet.owner.ui.activity.pet.VaccineListActivity;
import com.veltato.pet.owner.ui.activity.pet.WarnDetailActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pets: add (with breed and collar), breed picker, edit, details, alarms, vaccines, lost-pet notice and poster. */
public class PetJobsTest extends AppTest {
    /**
     * Built once in owner() and shared by all tests; its token is what logIn hands the app.
     */
    static Owner owner;
    /**
     * doudou has a collar and an avatar, lucky and mimi have neither, and old was bound to a
     * collar and then unbound.
     */
    static long doudou, lucky, mimi, old;

    @BeforeClass
    public static void owner() throws IOException {
        // This phone is what the lost-pet notice and the untouched master phone are later compared
        // against.
        owner = new Owner(platform, "13900000001");
        // Born two years and two months back, which the poster shows as 2岁2个月; its IMEI is the one
        // the add test finds already taken.
        doudou = owner.pet("豆豆", "860000000000001", platform.baseUrl() + "/files/doudou.png", 2, 2);
        lucky = owner.pet("Lucky", null, null, 1, 0);
        // Five months old with no years, shown as 5个月 rather than as a year count.
        mimi = owner.pet("Mimi", null, null, 0, 5);
        old = owner.pet("Old", "860000000000003", null, 3, 0);
        // Unbinding after adding gives old a collar state of 已解绑, not the 未绑定 of a pet that never
        // had one.
        owner.call("/pet/unBind.api", owner.token, "{\"id\":" + old + ",\"imei\":\"860000000000003\"}");
    }

    @Before
    public void logIn() throws ReflectiveOperationException {
        // the tap filter keeps its last tap time across tests while Robolectric's clock starts over
        Field lastTap = CommonUtils.class.getDeclaredField("sLastClickTime");
        lastTap.setAccessible(true);
        // The stored last tap is moved before a clock that restarts near zero, so a test's first
        // tap is not measured against the previous test's last one.
        lastTap.setLong(null, -800);
        // Screens read the token and user info from the application; nothingIsSentWithoutUserInfo
        // clears the user info again after this runs.
        MainApplication.Companion.get().setToken(owner.token);
        MainApplication.Companion.get().setUserInfo(new UserInfo("张三", null));
        // Camera and storage are granted up front so photo picking, scanning and saving the poster
        // go ahead without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void addPetWithPhotoBreedAgeAndScannedCollar() throws Exception {
        AddPetActivity add = start(AddPetActivity.class);
        // Waits for the screen to load its default species before any field is filled.
        idleUntil(() -> "狗".equals(right(add, R.id.txt_pet_type)));
        type(add, R.id.edit_pet_name, "团团");
        AccountJobsTest.pickPicture(add, R.id.head_img, AccountJobsTest.png("tuantuan"));

        add.findViewById(R.id.txt_pet_kind).performClick();
        // The picker is started by hand with the exact intent the add screen launched, so it sees
        // the same extras.
        Intent toBreeds = returnTo(add, SelectBreedActivity.class);
        SelectBreedActivity breeds = start(SelectBreedActivity.class, toBreeds);
        idleUntil(() -> rowWith(breeds, "柯基") != null);
        rowWith(breeds, "柯基").performClick();
        // The result goes back under the original intent so the add screen matches it to its own
        // request.
        back(add, toBreeds, breeds);
        assertEquals("柯基", right(add, R.id.txt_pet_kind));

        add.findViewById(R.id.txt_pet_age).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        WheelView year = date.findViewById(R.id.views_year);
        // Moving the year wheel two items back from where it opens should give an age of 2岁.
        year.setCurrentItem(year.getCurrentItem() - 2);
        date.findViewById(R.id.id_right_ok_text).performClick();
        assertEquals("2岁", right(add, R.id.txt_pet_age));

        // a collar already on another pet is refused with the platform's reason
        add.findViewById(R.id.txt_select_device).performClick();
        Intent scan = returnTo(add, QRScannerActivity.class);
        // The scanner's answer arrives in the codedContent extra; this IMEI already belongs to
        // doudou, so the platform refuses it.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "860000000000001"));
        idleUntil(() -> textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("设备已被绑定"));
        // A refused collar leaves the device field empty.
        assertEquals("", right(add, R.id.txt_select_device));
        add.findViewById(R.id.txt_select_device).performClick();
        shadowOf(add).receiveResult(returnTo(add, QRScannerActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "860000000000006"));
        idleUntil(() -> "860000000000006".equals(right(add, R.id.txt_select_device)));

        add.findViewById(R.id.save).performClick();
        // Saving is asynchronous, so the platform is polled until the four seeded pets plus this
        // one make five.
        idleUntil(() -> owner.pets().size() == 5);
        JsonObject added = null;
        for (JsonElement p : owner.pets()) if (p.getAsJsonObject().get("name").getAsString().equals("团团")) added = p.getAsJsonObject();
        assertEquals("柯基", added.getAsJsonObject("breed").get("name").getAsString());
        assertEquals("860000000000006", added.getAsJsonObject("device").get("imei").getAsString());
        // The picked photo was uploaded, so the avatar is a URL under the platform's /files/.
        assertTrue(added.get("avatar").getAsString().startsWith(platform.baseUrl() + "/files/"));
        // Advancing the main looper two seconds lets delayed work run, which the finish and result
        // checks below depend on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void pickBreedByLetterIndexAndSearch() {
        // Species 2 with breed 202 preselected; the assertions expect 布偶猫 to be the ticked row.
        SelectBreedActivity s = start(SelectBreedActivity.class, new Intent().putExtra("id", 2L).putExtra("breedId", 202L));
        idleUntil(() -> rowWith(s, "波斯猫") != null);
        // one letter header per letter, rows by letter then name, the current breed ticked
        assertEquals("B|布偶猫|波斯猫|X|暹罗猫|Y|英国短毛猫|Z|中华田园猫|", textOf(list(s, 4000)));
        assertEquals(View.VISIBLE, rowWith(s, "布偶猫").findViewById(R.id.img_select).getVisibility());
        assertEquals(View.INVISIBLE, rowWith(s, "暹罗猫").findViewById(R.id.img_select).getVisibility());

        View letters = s.findViewById(R.id.letter_listview);
        // The letter index needs a size before touches reach it. A touch at y = 24 × 100 + 50 =
        // 2450 is expected to scroll the X header, position 3, to the top.
        letters.layout(0, 0, 40, 2600);
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 24 * 100 + 50, 0));
        // Laying the list out only 60 px tall leaves just the top rows visible, so the first
        // visible position shows where the scroll landed.
        assertEquals(3, ((LinearLayoutManager) list(s, 60).getLayoutManager()).findFirstVisibleItemPosition());

        EditText search = s.findViewById(R.id.edit_search);
        search.setText("斯");
        // The filter runs on the IME search action; 斯 matches only 波斯猫, which keeps its B header.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("B|波斯猫|", textOf(list(s, 4000)));
        // Emptying the box restores the full list without another search action.
        search.setText("");
        assertEquals("B|布偶猫|波斯猫|X|暹罗猫|Y|英国短毛猫|Z|中华田园猫|", textOf(list(s, 4000)));

        rowWith(s, "波斯猫").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("波斯猫", shadowOf(s).getResultIntent().getStringExtra("name"));
        // The picker returns both name and id; 205 is the id the seeded data gives 波斯猫.
        assertEquals(205L, shadowOf(s).getResultIntent().getLongExtra("id", -1));
    }

    @Test
    public void editPetFromDetailsWithOwnerPhoneAndAddress() throws IOException {
        PetDetailActivity detail = start(PetDetailActivity.class, new Intent().putExtra("id", lucky).putExtra("isShow", true));
        idleUntil(() -> "Lucky".equals(text(detail, R.id.txt_yak_name)));
        ((NavigationView) detail.findViewById(R.id.nav_bar)).getRightButton().performClick();
        // The editor gets the intent the detail screen launched from its nav button, so it opens
        // on the same pet.
        EditPetActivity edit = start(EditPetActivity.class, nextStarted(detail));
        assertEquals("Lucky", right(edit, R.id.edit_pet_name));
        type(edit, R.id.edit_phone_name, "13812345678");
        type(edit, R.id.edit_address_name, "滨江区江南大道100号");
        type(edit, R.id.edit_pet_weight, "13.5");
        edit.findViewById(R.id.save).performClick();
        // The platform is polled, since the save finishes asynchronously.
        idleUntil(() -> owner.pet(lucky).get("masterPhone").getAsString().equals("13812345678"));
        JsonObject saved = owner.pet(lucky);
        assertEquals("滨江区江南大道100号", saved.get("masterAddress").getAsString());
        assertEquals(13.5, saved.get("weight").getAsDouble(), 0.001);
        // Editing phone, address and weight leaves the breed as seeded.
        assertEquals("金毛寻回犬", saved.getAsJsonObject("breed").get("name").getAsString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void anEmptyNameKeepsTheEditorsSaveDisabled() {
        PetDetailActivity detail = start(PetDetailActivity.class, new Intent().putExtra("id", mimi).putExtra("isShow", true));
        idleUntil(() -> "Mimi".equals(text(detail, R.id.txt_yak_name)));
        ((NavigationView) detail.findViewById(R.id.nav_bar)).getRightButton().performClick();
        EditPetActivity edit = start(EditPetActivity.class, nextStarted(detail));
        // A name of only a space counts as empty, so save stays disabled.
        type(edit, R.id.edit_pet_name, " ");
        assertFalse(edit.findViewById(R.id.save).isEnabled());
        type(edit, R.id.edit_pet_name, "咪咪");
        assertTrue(edit.findViewById(R.id.save).isEnabled());
    }

    @Test
    public void petDetailsShowCollarBatteryAndLastFix() {
        PetDetailActivity d = start(PetDetailActivity.class, new Intent().putExtra("id", doudou).putExtra("isShow", true));
        // Collar data arrives after the pet itself, so the test waits for the bound state before
        // checking the other fields.
        idleUntil(() -> "绑定中".equals(right(d, R.id.txt_device_state)));
        assertEquals("豆豆", text(d, R.id.txt_yak_name));
        assertEquals("金毛寻回犬", right(d, R.id.txt_type));
        assertEquals("86%", right(d, R.id.txt_imei_battery));
        assertEquals("IMEI：860000000000001", text(d, R.id.txt_imei));
        assertEquals("PT11定位项圈", right(d, R.id.txt_device_type));
        // Any of the three fix types is accepted, since the seeded last fix type is not pinned
        // here.
        assertTrue(right(d, R.id.txt_pos_type).matches("(GPS|WIFI|LBS)定位"));
        assertEquals("12.5", right(d, R.id.txt_weight));
        // The address resolves later than the other fields, so it has its own wait.
        idleUntil(() -> "广东省深圳市南山区".equals(text(d, R.id.txt_location_address)));
    }

    @Test
    public void alarmHistoryListsThePetsAlarmsNewestFirst() {
        // Device id 1 with doudou's IMEI is the MainPet the screen takes as its pet extra.
        WarnDetailActivity w = start(WarnDetailActivity.class, new Intent().putExtra("pet", mainPet(doudou, "豆豆", 1, "860000000000001")));
        idleUntil(() -> textOf(list(w, 4000)).contains("充满电报警"));
        // The regex removes every run of digits, dashes, colons and spaces that ends in "|", so
        // the time texts drop out and only the alarm names remain, in list order.
        assertEquals("离开围栏报警|低电报警|充满电报警|", textOf(list(w, 4000)).replaceAll("[-0-9: ]+\\|", ""));
        assertEquals("IMEI：860000000000001", text(w, R.id.txt_imei));
    }

    @Test
    public void vaccinationsOfTheChosenYear() {
        VaccineListActivity v = start(VaccineListActivity.class, new Intent().putExtra("pet", mainPet(doudou, "豆豆", 1, "860000000000001")));
        // The screen opens on the current year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(year + "年", text(v, R.id.select_year));
        // The expected names come from the same day offsets the platform's records are placed at.
        idleUntil(() -> vaccines(v).equals(seededVaccines(year)));

        v.findViewById(R.id.select_year).performClick();
        Dialog years = ShadowDialog.getLatestDialog();
        WheelView wheel = years.findViewById(R.id.views_year);
        // One item back on the wheel is the previous year.
        wheel.setCurrentItem(wheel.getCurrentItem() - 1);
        years.findViewById(R.id.id_right_ok_text).performClick();
        assertEquals((year - 1) + "年", text(v, R.id.select_year));
        idleUntil(() -> vaccines(v).equals(seededVaccines(year - 1)));
        assertTrue(vaccines(v).contains("犬瘟热疫苗"));
    }

    @Test
    public void lostPetNoticeIsSentAndOpensThePoster() {
        Intent poster = lostPetNotice();
        FindPetBean notice = (FindPetBean) poster.getSerializableExtra("petInfo");
        assertEquals("13900000001", notice.getPhone());
        assertEquals(doudou, notice.getPetId());
        assertEquals(Collections.singletonList(platform.baseUrl() + "/files/doudou.png"), notice.getImgList());
        assertEquals("广东省深圳市南山区", notice.getAddress());
        // The platform keeps every notice it received; the last one is the notice this test just
        // sent.
        List<JsonObject> sent = platform.seekNotices();
        JsonObject last = sent.get(sent.size() - 1);
        assertEquals(doudou, last.get("petId").getAsLong());
        assertEquals("13900000001", last.get("phone").getAsString());
        assertEquals("戴红色项圈", last.get("remarks").getAsString());
        assertEquals(platform.baseUrl() + "/files/doudou.png", last.getAsJsonArray("photos").get(0).getAsString());
    }

    @Test
    public void posterIsSavedAsJpeg() throws IOException {
        SaveFindPetImgActivity poster = start(SaveFindPetImgActivity.class, lostPetNotice());
        assertEquals("联系电话：13900000001", text(poster, R.id.tv_phone));
        // Two years two months matches doudou's seeded birth; the seeded gender true and neuter
        // false read as 未绝育公狗.
        assertEquals("(2岁2个月,金毛寻回犬)", text(poster, R.id.tv_pet_info));
        assertEquals("性别：未绝育公狗", text(poster, R.id.tv_sex));
        navText(poster, "保存图片").performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "FindPetImg");
        // Saving is asynchronous, so the folder is polled until a single file appears.
        idleUntil(() -> dir.listFiles() != null && dir.listFiles().length == 1);
        byte[] jpeg = Files.readAllBytes(dir.listFiles()[0].toPath());
        assertTrue(dir.listFiles()[0].getName().matches("pet_\\d+\\.jpg"));
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsSentWithoutUserInfo() throws IOException {
        // This undoes what logIn set, so both screens below run with no user info.
        MainApplication.Companion.get().setUserInfo(null);
        int pets = owner.pets().size();
        AddPetActivity add = start(AddPetActivity.class);
        idleUntil(() -> "狗".equals(right(add, R.id.txt_pet_type)));
        type(add, R.id.edit_pet_name, "花花");
        add.findViewById(R.id.txt_pet_kind).performClick();
        // The breed result is delivered directly without starting the picker.
        shadowOf(add).receiveResult(returnTo(add, SelectBreedActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("id", 103L).putExtra("name", "哈士奇"));
        add.findViewById(R.id.txt_pet_age).performClick();
        // Confirms the date dialog with its initial selection.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_right_ok_text).performClick();
        add.findViewById(R.id.save).performClick();

        EditPetActivity edit = start(EditPetActivity.class, new Intent().putExtra("data",
                new Gson().fromJson(owner.pet(mimi), PetListBean.class)));
        type(edit, R.id.edit_phone_name, "13700000000");
        edit.findViewById(R.id.save).performClick();
        settle();
        // The pet count is compared with its value from before this test rather than a fixed
        // number, and the phone must still be the one set at registration.
        assertEquals(pets, owner.pets().size());
        assertEquals("13900000001", owner.pet(mimi).get("masterPhone").getAsString());
    }

    @Test
    public void ageStateAndSexTexts() {
        // Each row holds the name, the age text, the collar state and the battery; pets without a
        // bound collar show "-" for battery.
        String[][] want = {{"Mimi", "5个月", "未绑定", "-"}, {"Old", "3岁", "已解绑", "-"}, {"豆豆", "2岁2个月", "绑定中", "86%"}};
        long[] ids = {mimi, old, doudou};
        for (int k = 0; k < ids.length; k++) {
            PetDetailActivity d = start(PetDetailActivity.class, new Intent().putExtra("id", ids[k]).putExtra("isShow", false));
            String[] w = want[k];
            // w is a fresh local for each pass, so the lambda captures this pass's row.
            idleUntil(() -> w[0].equals(text(d, R.id.txt_yak_name)));
            assertEquals(w[1], right(d, R.id.txt_age));
            assertEquals(w[2], right(d, R.id.txt_device_state));
            assertEquals(w[3], right(d, R.id.txt_imei_battery));
            assertEquals("公", right(d, R.id.txt_sex));
            assertEquals("未绝育", right(d, R.id.txt_isneuter));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** J30 from the map's "pet" button with a pet chosen: a wrong phone and a future time are refused first. */
    Intent lostPetNotice() {
        FindPetActivity find = start(FindPetActivity.class, new Intent().putExtra("id", doudou));
        // The chosen pet is shown as its name and IMEI.
        idleUntil(() -> ("豆豆 860000000000001").equals(right(find, R.id.tv_find_pet)));
        TextView create = navText(find, "生成");
        // Seven digits keep 生成 disabled; the full eleven enable it.
        type(find, R.id.et_phone, "1390000");
        assertFalse(create.isEnabled());
        type(find, R.id.et_phone, "13900000001");
        assertTrue(create.isEnabled());

        find.findViewById(R.id.tv_select_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((WheelView) time.findViewById(R.id.views_hour)).setCurrentItem(23);
        ((WheelView) time.findViewById(R.id.views_min)).setCurrentItem(59);
        time.findViewById(R.id.id_right_ok_text).performClick();
        create.performClick();
        assertEquals("走失时间不能晚于当前时间", ShadowToast.getTextOfLatestToast());
        // The refusal starts no screen.
        assertNull(shadowOf(find).peekNextStartedActivity());

        ((LinearItemView) find.findViewById(R.id.tv_select_time)).setRightText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) find.findViewById(R.id.et_reason)).setText("戴红色项圈");
        create.performClick();
        idleUntil(() -> shadowOf(find).peekNextStartedActivity() != null);
        // The poster screen was started for a result; its intent carries the notice as petInfo.
        return returnTo(find, SaveFindPetImgActivity.class);
    }

    static MainPet mainPet(long id, String name, long deviceId, String imei) {
        // Builds the pet extra that the alarm and vaccine screens read, holding a device with the
        // given id and IMEI.
        return new MainPet(id, name, null, -1, -1, -1, new MainDevice(deviceId, imei));
    }

    /** Names of the vaccinations shown, in list order. */
    static List<String> vaccines(Activity a) {
        List<String> out = new ArrayList<>();
        RecyclerView list = list(a, 4000);
        // Each row adds every known name its text contains, so the output follows the order of the
        // rows.
        for (int i = 0; i < list.getChildCount(); i++)
            for (String v : new String[]{"狂犬疫苗", "犬瘟热疫苗", "体内驱虫"}) if (textOf(list.getChildAt(i)).contains(v)) out.add(v);
        return out;
    }

    /** The seeded vaccinations (newest first) that fall in the year. */
    static List<String> seededVaccines(int year) {
        List<String> out = new ArrayList<>();
        String[] names = {"体内驱虫", "狂犬疫苗", "犬瘟热疫苗"};
        // Days before today at which each record was seeded. For example, 30 days into a year, 20
        // days ago is this year and 40 days ago is last year, so the year gives [体内驱虫] and year −
        // 1 gives [狂犬疫苗], while 400 days ago falls two years back.
        int[] daysAgo = {20, 40, 400};
        for (int k = 0; k < names.length; k++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, -daysAgo[k]);
            if (c.get(Calendar.YEAR) == year) out.add(names[k]);
        }
        return out;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static TextView navText(Activity a, String text) {
        NavigationView nav = a.findViewById(R.id.nav_bar);
        // The first text in the nav bar that matches exactly; fails with the text as the message
        // if there is none.
        for (TextView t : all(nav, TextView.class)) if (text.equals(t.getText().toString())) return t;
        throw new AssertionError(text);
    }

    static String right(Activity a, int id) {
        View v = a.findViewById(id);
        // Reads the trimmed right-hand text of either item view type; any other view throws
        // ClassCastException.
        return v instanceof LinearItemView ? ((LinearItemView) v).getRightTrimText() : ((LinearItemEditView) v).getRightTrimText();
    }

    static void type(Activity a, int id, String text) {
        ((LinearItemEditView) a.findViewById(id)).getTvRight().setText(text);
    }

    /** The intent the activity started for a result, checked to be for the given screen. */
    static Intent returnTo(Activity from, Class<?> to) {
        // getNextStartedActivityForResult removes the entry it returns, so each launch can be
        // claimed only once.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(to.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void back(Activity to, Intent started, Activity from) {
        // The result is only final once the screen has finished.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The screen's list, laid out at the given height. */
    static RecyclerView list(Activity a, int height) {
        // Takes the first RecyclerView in a depth-first walk of the window. Measuring and laying
        // out at an exact 1080 width is what makes it bind rows, so 4000 px shows every row of a
        // short list.
        RecyclerView list = find(a.getWindow().getDecorView(), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    /** The list row showing the text. */
    static View rowWith(Activity a, String text) {
        RecyclerView list = list(a, 4000);
        // Returns the first row whose text contains the string, or null so that idleUntil can keep
        // polling.
        for (int i = 0; i < list.getChildCount(); i++) if (textOf(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    static <T extends View> T find(View v, Class<T> type) {
        List<T> found = all(v, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        // Pre-order: a parent is listed before its children.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** Every visible text under the view, joined by "|". */
    static String textOf(View v) {
        // Hidden or gone subtrees add nothing, so a row with a visible name and an invisible tick
        // gives just "布偶猫|".
        if (v.getVisibility() != View.VISIBLE) return "";
        // A TextView, EditText included, yields its own text and is not descended into.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(textOf(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
