/*
 * Drives the business screens under Robolectric against a local PlatformServer: the hub, the
 * registration and annual-review forms, the pet picker, the application detail screens, the record
 * list and the image viewer. Forms are filled through static helpers that feed picker, selector
 * and album results back into the screen. Tests then read the platform's stored applications
 * through api calls to check what was sent. apply and record work the other way, creating
 * applications directly on the platform and looking them up by id. platform.setApplyState puts an
 * application into a chosen state before a detail screen opens.
 */
package com.veltato.pet.owner.misc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.basesevice.view.LinearItemView;
import com.fennovel.basesevice.view.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltato.comm.dialog.MyAlertDialog;
import com.veltato.comm.popupwindow.WheelView;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.entitys.resp.BidRecord;
import com.veltato.pet.owner.ui.activity.BrowseImgActivity;
import com.veltato.pet.owner.ui.activity.business.BidDetailActivity;
import com.veltato.pet.owner.ui.activity.business.BidRecordListActivity;
import com.veltato.pet.owner.ui.activity.business.BusinessBidActivity;
import com.veltato.pet.owner.ui.activity.business.CertificateRegisterActivity;
import com.veltato.pet.owner.ui.activity.business.CertificateYearBidActivity;
import com.veltato.pet.owner.ui.activity.business.YearBusinessBidDetailActivity;
import com.veltato.pet.owner.ui.activity.pet.AddPetActivity;
import com.veltato.pet.owner.ui.activity.pet.PetDetailActivity;
import com.veltato.pet.owner.ui.activity.user.SelectPetDeviceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J58–J61: the registration hub, registration and annual review applications, their records. */
public class BusinessJobsTest extends MiscTest {

    /** A JPEG the album hands back. */
    static Uri photo() throws Exception {
        // nanoTime in the name gives each call its own file in the cache directory.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "immune-" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40x30 bitmap compressed at quality 90 gives a real JPEG file the form can read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    /** Picks the pet called name in the picker the screen opened, and hands the choice back. */
    static Intent pick(Activity from, int mode, String name) {
        // Checks that the screen opened the picker with the expected mode in the "type" extra (0
        // if absent), then starts the picker and waits for its rows to load.
        Intent toPicker = nextStarted(from);
        assertEquals(SelectPetDeviceActivity.class.getName(), toPicker.getComponent().getClassName());
        assertEquals(mode, toPicker.getIntExtra("type", 0));
        SelectPetDeviceActivity picker = start(SelectPetDeviceActivity.class, toPicker);
        waitFor(() -> !rows(picker).isEmpty());
        row(picker, name).performClick();
        // The picker finishes itself when a row is tapped.
        assertTrue(picker.isFinishing());
        // Feeds the picker's result back to the opening screen as RESULT_OK, in place of the
        // framework's result delivery; the same intent is returned for further checks.
        shadowOf(from).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent();
    }

    /** Chooses the entry shown as item in the selector pop the screen opened. */
    static void choose(String item) {
        // The wheel's first child holds one TextView per entry. Child views sit two places ahead
        // of selection indices: an entry at child 5 is selected with setSeletion(3) and read back
        // at index 3 + 2. The assertion fails if no child matched item.
        View pop = popup().getContentView();
        WheelView wheel = pop.findViewById(R.id.whv_selector);
        ViewGroup items = (ViewGroup) wheel.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++)
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) wheel.setSeletion(i - 2);
        assertEquals(item, ((TextView) items.getChildAt(wheel.getSeletedIndex() + 2)).getText().toString());
        // The choice takes effect only when the pop's confirm is tapped.
        pop.findViewById(R.id.txt_confirm).performClick();
    }

    /** Fills the registration form for 旺财 with one immune photo; save is enabled once the photo is in. */
    static CertificateRegisterActivity fillRegistration(CertificateRegisterActivity form) throws Exception {
        View submit = form.findViewById(R.id.btn_submit);
        form.findViewById(R.id.tv_pet_name).performClick();
        pick(form, SelectPetDeviceActivity.REGISTER_PET, "旺财");
        form.findViewById(R.id.tv_registry).performClick();
        choose("深圳市福田区动物防疫站");
        ((EditText) form.findViewById(R.id.tv_immune_number).findViewById(R.id.tv_right)).setText("IM2024001");
        // settle lets the text watchers update the submit button before it is checked.
        settle();
        assertFalse("no immune photo yet", submit.isEnabled());

        // select2 in the pop opens the album, as the GET_CONTENT check below confirms.
        form.findViewById(R.id.add_immune_img_view).findViewById(R.id.ll_add).performClick();
        settle();
        popup().getContentView().findViewById(R.id.select2).performClick();
        Intent album = nextStarted(form);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // Hands the JPEG back as the album's result; that photo alone is what enables submit.
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo()));
        assertTrue(submit.isEnabled());
        return form;
    }

    @Test
    public void aSubmitAfterAFailedOneReachesThePlatform() throws Exception {
        // The form is filled while the host still works, so only the submit meets the closed port.
        CertificateRegisterActivity form = fillRegistration(start(CertificateRegisterActivity.class));
        String host = System.getProperty("pet.api.host");
        // A port reserved and then closed, so the first submit fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("pet.api.host", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            form.findViewById(R.id.btn_submit).performClick();
            waitFor(() -> ShadowToast.showedToast("网络连接失败，请检查网络"));
        } finally {
            System.setProperty("pet.api.host", host);
        }
        // The second submit uses the same form after the host is restored. It must finish the
        // form, and the single stored application shows the failed try left nothing behind.
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> form.isFinishing());
        assertEquals(1, api("/business/apply/queryPage.api", "{}").getAsJsonArray("data").size());
    }

    @Test
    public void hubLeadsToARegistrationApplicationThePlatformKeeps() throws Exception {
        BusinessBidActivity hub = start(BusinessBidActivity.class);
        // The hub's registration row opens the form, and the form is started from that intent.
        hub.findViewById(R.id.rl_certificate_register).performClick();
        Intent toForm = nextStarted(hub);
        assertEquals(CertificateRegisterActivity.class.getName(), toForm.getComponent().getClassName());
        CertificateRegisterActivity form = fillRegistration(start(CertificateRegisterActivity.class, toForm));

        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> form.isFinishing());
        // After a successful submit the form finishes and opens the record list.
        assertEquals(BidRecordListActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        JsonArray records = api("/business/apply/queryPage.api", "{}").getAsJsonArray("data");
        assertEquals(1, records.size());
        JsonObject bid = records.get(0).getAsJsonObject();
        assertEquals("旺财", bid.getAsJsonObject("pet").get("name").getAsString());
        assertEquals("深圳市福田区动物防疫站", bid.getAsJsonObject("organization").get("name").getAsString());
        assertEquals("IM2024001", bid.get("immuneNum").getAsString());
        // A registration is stored as type 0 with state 0.
        assertEquals(0, bid.get("type").getAsInt());
        assertEquals(0, bid.get("state").getAsInt());
        String img = bid.getAsJsonArray("immuneImgList").get(0).getAsString();
        // The stored image is a URL under the platform's /files/, not the local file Uri.
        assertTrue(img, img.startsWith(platform.baseUrl() + "/files/"));
    }

    /** Files an application for pet through the platform's API; returns its id. */
    long apply(String pet, int type, int year) throws Exception {
        // The JSON is built by string joins: for type 0 the null year is joined as JSON null, and
        // immuneNum comes from the name's hashCode, so each pet gets its own number.
        api("/business/apply/add.api", "{\"petId\":" + petId(pet) + ",\"organizationId\":1,\"type\":" + type
                + ",\"immuneNum\":\"IM-" + pet.hashCode() + "\",\"awaitAuditYear\":" + (type == 1 ? year : null)
                + ",\"immuneImgList\":[\"" + platform.baseUrl() + "/files/none.jpg\"]}");
        // Returns the id of the first listed application, which relies on queryPage listing the
        // newest one first.
        JsonArray all = api("/business/apply/queryPage.api", "{}").getAsJsonArray("data");
        return all.get(0).getAsJsonObject().get("id").getAsLong();
    }

    /**
     * Searches the full list by id and throws AssertionError when the id is absent, so a vanished
     * application fails the test.
     */
    JsonObject record(long id) throws Exception {
        for (JsonElement e : api("/business/apply/queryPage.api", "{}").getAsJsonArray("data"))
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        throw new AssertionError("no application " + id);
    }

    @Test
    public void annualReviewOfARegisteredPetIsFiledForAYearStillDue() throws Exception {
        // Sets the registration to state 1 first; in REGISTER_YEAR mode the picker offers only
        // pets in that state.
        platform.setApplyState(apply("旺财", 0, 0), 1, null);
        // The due year is the current year plus one, which the year selector must offer.
        int due = Calendar.getInstance().get(Calendar.YEAR) + 1;
        BusinessBidActivity hub = start(BusinessBidActivity.class);
        hub.findViewById(R.id.rl_certificate_year).performClick();
        Intent toForm = nextStarted(hub);
        assertEquals(CertificateYearBidActivity.class.getName(), toForm.getComponent().getClassName());
        CertificateYearBidActivity form = start(CertificateYearBidActivity.class, toForm);
        // The organization is filled in before any input.
        assertEquals("深圳市南山区动物防疫站", ((LinearItemView) form.findViewById(R.id.tv_organization)).getRightTrimText());

        form.findViewById(R.id.tv_year).performClick();
        // The year selector refuses to open until a pet is chosen, and shows a toast instead.
        assertTrue(ShadowToast.showedToast("请先选择宠物!"));
        form.findViewById(R.id.tv_pet_name).performClick();
        pick(form, SelectPetDeviceActivity.REGISTER_YEAR, "旺财");
        // Picking the pet fills its device IMEI.
        assertEquals("860000000000001", ((LinearItemView) form.findViewById(R.id.txt_imei)).getRightTrimText());
        settle();
        form.findViewById(R.id.tv_year).performClick();
        choose(String.valueOf(due));
        View submit = form.findViewById(R.id.btn_submit);
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor(() -> form.isFinishing());
        assertEquals(BidRecordListActivity.class.getName(), nextStarted(form).getComponent().getClassName());

        // The newest record is the review: type 1, the chosen year, organization id 1, state 0.
        JsonObject review = api("/business/apply/queryPage.api", "{}").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(1, review.get("type").getAsInt());
        assertEquals(due, review.get("awaitAuditYear").getAsInt());
        assertEquals(1, review.getAsJsonObject("organization").get("id").getAsInt());
        assertEquals(0, review.get("state").getAsInt());
    }

    @Test
    public void recordsAreReadRevokedAndResubmitted() throws Exception {
        // Two applications are set up: one to reject and resubmit, one left pending to revoke.
        long rejected = apply("咪咪", 0, 0), pending = apply("小黑", 0, 0);
        platform.setApplyState(rejected, 2, "免疫证照片不清晰");
        // Keeps the controller so a new intent can be delivered to this same list later.
        ActivityController<BidRecordListActivity> shown = Robolectric.buildActivity(BidRecordListActivity.class).setup();
        BidRecordListActivity list = shown.get();
        waitFor(() -> rows(list).size() == 2);

        row(list, "咪咪").performClick();
        // Tapping a row marks it read on the platform before the detail screen opens, so the test
        // waits for both.
        waitFor(() -> record(rejected).get("ownerRead").getAsBoolean() && shadowOf(list).peekNextStartedActivity() != null);
        Intent toDetail = nextStarted(list);
        assertEquals(BidDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        BidDetailActivity detail = start(BidDetailActivity.class, toDetail);
        assertEquals("免疫证照片不清晰", ((TextView) detail.findViewById(R.id.tv_reason)).getText().toString());
        TextView action = detail.findViewById(R.id.btn_submit);
        // A rejected application shows its reason and offers edit.
        assertEquals("修改", action.getText().toString());
        action.performClick();
        Intent toEdit = nextStarted(detail);
        CertificateRegisterActivity edit = start(CertificateRegisterActivity.class, toEdit);
        assertEquals("咪咪", ((LinearItemView) edit.findViewById(R.id.tv_pet_name)).getRightTrimText());
        // Opened from the detail screen, the form is pre-filled and its button reads resubmit.
        assertEquals("重新提交", ((TextView) edit.findViewById(R.id.btn_submit)).getText().toString());
        ((EditText) edit.findViewById(R.id.tv_immune_number).findViewById(R.id.tv_right)).setText("IM-NEW");
        settle();
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> edit.isFinishing());
        JsonObject resubmitted = record(rejected);
        // Resubmitting keeps the id, returns the state to 0, stores the new number and clears the
        // rejection reason.
        assertEquals(0, resubmitted.get("state").getAsInt());
        assertEquals("IM-NEW", resubmitted.get("immuneNum").getAsString());
        assertTrue(resubmitted.get("noPassReason").isJsonNull());
        Intent back = nextStarted(edit);
        assertEquals(BidRecordListActivity.class.getName(), back.getComponent().getClassName());
        // The form returns to the list with CLEAR_TOP, so the existing list receives the intent
        // rather than a second copy opening.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Delivering the intent makes the list reload, and both rows show again.
        shown.newIntent(back);
        waitFor(() -> rows(list).size() == 2);
        row(list, "小黑").performClick();
        BidDetailActivity pendingDetail = start(BidDetailActivity.class, nextStarted(list));
        pendingDetail.findViewById(R.id.btn_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof MyAlertDialog);
        // btn_right confirms the revoke dialog; the platform then holds state 5 for the pending
        // application, and the detail screen returns to the list.
        confirm.findViewById(R.id.btn_right).performClick();
        waitFor(() -> record(pending).get("state").getAsInt() == 5 && shadowOf(pendingDetail).peekNextStartedActivity() != null);
        assertEquals(BidRecordListActivity.class.getName(), nextStarted(pendingDetail).getComponent().getClassName());

        platform.setApplyState(rejected, 4, "平台复核未通过");
        ((NavigationView) list.findViewById(R.id.nav_bar)).getAddedRightBar().performClick();
        // After the platform changes the rejected record again, the list's extra nav button must
        // leave it marked read and show the success toast.
        waitFor(() -> record(rejected).get("ownerRead").getAsBoolean() && ShadowToast.showedToast("操作成功"));
    }

    @Test
    public void onlyPendingApplicationsRevokeAndOnlyRejectedOrRevokedOnesResubmit() throws Exception {
        long registration = apply("旺财", 0, 0), review = apply("咪咪", 1, 2030);
        // Tries states 0 to 6 for both types. Each record is turned into a BidRecord and passed as
        // the "detail" extra; type 0 opens the registration detail screen and type 1 opens the
        // review detail screen.
        for (int state = 0; state <= 6; state++) {
            for (long id : new long[]{registration, review}) {
                platform.setApplyState(id, state, "照片不清晰");
                BidRecord r = new Gson().fromJson(record(id), BidRecord.class);
                Bundle extras = new Bundle();
                extras.putSerializable("detail", r);
                Class<? extends Activity> screen = r.getType() == 0 ? BidDetailActivity.class : YearBusinessBidDetailActivity.class;
                Activity detail = start(screen, new Intent().putExtras(extras));
                String at = "type " + r.getType() + " state " + state;
                // Rules checked: state 0 offers revoke, while states 2, 4 and 5 offer edit. The
                // reason row shows only for 2 and 4. In states 1, 3 and 6 the action bar is
                // hidden. For example, state 5 shows the bar with edit but no reason.
                boolean revoke = state == 0, resubmit = state == 2 || state == 4 || state == 5;
                assertEquals(at, revoke || resubmit, detail.findViewById(R.id.ll_submit).getVisibility() == View.VISIBLE);
                assertEquals(at, state == 2 || state == 4, detail.findViewById(R.id.ll_reason).getVisibility() == View.VISIBLE);
                if (!revoke && !resubmit) continue;
                TextView action = detail.findViewById(R.id.btn_submit);
                assertEquals(at, revoke ? "撤销" : "修改", action.getText().toString());
                action.performClick();
                if (revoke) {
                    assertTrue(at, ShadowDialog.getLatestDialog() instanceof MyAlertDialog && ShadowDialog.getLatestDialog().isShowing());
                    // The revoke dialog is dismissed rather than confirmed, so the application
                    // stays in place for the next state.
                    ShadowDialog.getLatestDialog().dismiss();
                } else {
                    Intent edit = nextStarted(detail);
                    assertEquals(at, (r.getType() == 0 ? CertificateRegisterActivity.class : CertificateYearBidActivity.class).getName(),
                            edit.getComponent().getClassName());
                    // Edit opens the form that matches the type and passes along the same
                    // application id.
                    assertEquals(at, id, ((BidRecord) edit.getSerializableExtra("detail")).getId());
                }
            }
        }
    }

    @Test
    public void pickerListsWhatEachModeAsksForSearchesAndHandsThePetBack() throws Exception {
        // Files a repair for the device ending 002, then registers a third pet in state 1.
        // Together these decide which pets each mode lists below.
        api("/device/repair/add.api", "{\"imei\":\"860000000000002\",\"remark\":\"不亮\"}");
        platform.setApplyState(apply("小黑", 0, 0), 1, null);
        long wangcai = petId("旺财");
        BusinessBidActivity host = start(BusinessBidActivity.class);
        // For each mode, the expected pet names in the order they appear.
        Object[][] modes = {
                {SelectPetDeviceActivity.CHANGE_PET, "旺财,咪咪"}, {SelectPetDeviceActivity.CHANGE_DEVICE, "旺财,咪咪"},
                {SelectPetDeviceActivity.CHOOSE_PET, "旺财,咪咪,小黑"}, {SelectPetDeviceActivity.REGISTER_PET, "旺财,咪咪"},
                {SelectPetDeviceActivity.REGISTER_YEAR, "小黑"}, {SelectPetDeviceActivity.OWN_PET, "旺财,咪咪,小黑"},
                {SelectPetDeviceActivity.CHANGE_PET_ALL, "旺财,咪咪,小黑"}, {SelectPetDeviceActivity.DEVICE_REPAIR, "旺财"}};
        for (Object[] m : modes) {
            int mode = (Integer) m[0];
            // Every mode is opened with the first pet as the current choice, and only that pet's
            // row may show the selection mark.
            SelectPetDeviceActivity.Companion.toActivity(mode, host, wangcai, -1);
            SelectPetDeviceActivity picker = start(SelectPetDeviceActivity.class, nextStarted(host));
            waitFor(() -> !rows(picker).isEmpty());
            List<String> shown = new ArrayList<>();
            for (View row : rows(picker)) {
                shown.add(((TextView) row.findViewById(R.id.pet_name)).getText().toString());
                boolean marked = row.findViewById(R.id.img_select).getVisibility() == View.VISIBLE;
                assertEquals("mode " + mode, text(row).contains("旺财"), marked);
            }
            assertEquals("mode " + mode, Arrays.asList(((String) m[1]).split(",")), shown);
            // In OWN_PET mode a tap opens the pet's detail screen and the picker stays open;
            // CHANGE_PET_ALL also offers an add button that opens the add-pet form.
            if (mode == SelectPetDeviceActivity.OWN_PET) {
                row(picker, "咪咪").performClick();
                assertEquals(PetDetailActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
                assertFalse(picker.isFinishing());
            } else if (mode == SelectPetDeviceActivity.CHANGE_PET_ALL) {
                ((NavigationView) picker.findViewById(R.id.nav_bar)).getAddedRightBar().performClick();
                assertEquals(AddPetActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
            }
        }

        // Search is tested in CHOOSE_PET mode with no current pet.
        SelectPetDeviceActivity.Companion.toActivity(SelectPetDeviceActivity.CHOOSE_PET, host, null, -1);
        SelectPetDeviceActivity picker = start(SelectPetDeviceActivity.class, nextStarted(host));
        EditText search = picker.findViewById(R.id.edit_search);
        // Cases: a name fragment; a digit string that finds a pet by something other than its
        // name; a miss, which lists nothing and shows the empty placeholder; and empty text, which
        // brings back all three pets.
        for (String[] q : new String[][]{{"咪", "咪咪"}, {"000001", "旺财"}, {"不存在", ""}, {"", "旺财,咪咪,小黑"}}) {
            search.setText(q[0]);
            // An empty query is not submitted: clearing the text alone restores the full list.
            if (!q[0].isEmpty()) search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            List<String> shown = new ArrayList<>();
            for (View row : rows(picker)) shown.add(((TextView) row.findViewById(R.id.pet_name)).getText().toString());
            assertEquals("search " + q[0], q[1], String.join(",", shown));
            assertEquals(q[1].isEmpty(), text(picker.getWindow().getDecorView()).contains("暂无宠物"));
        }
        row(picker, "咪咪").performClick();
        // The result carries the pet's id, device IMEI, breed and the "use" value.
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(petId("咪咪"), chosen.getLongExtra("id", 0));
        assertEquals("860000000000002", chosen.getStringExtra("imei"));
        assertEquals("英国短毛猫", chosen.getStringExtra("breed"));
        assertEquals(9L, chosen.getLongExtra("use", 0));
    }

    @Test
    public void applicationPhotosOpenFullScreenAtTheTappedOne() throws Exception {
        // An application with two photos, so the viewer has a second page to open at.
        api("/business/apply/add.api", "{\"petId\":" + petId("旺财") + ",\"organizationId\":1,\"type\":0,\"immuneNum\":\"IM1\","
                + "\"immuneImgList\":[\"" + platform.baseUrl() + "/files/a.jpg\",\"" + platform.baseUrl() + "/files/b.jpg\"]}");
        BidRecord r = new Gson().fromJson(api("/business/apply/queryPage.api", "{}").getAsJsonArray("data").get(0), BidRecord.class);
        Bundle extras = new Bundle();
        extras.putSerializable("detail", r);
        BidDetailActivity detail = start(BidDetailActivity.class, new Intent().putExtras(extras));
        // Tapping the second photo opens the viewer at index 1.
        rows(detail.findViewById(R.id.immune_list_view)).get(1).performClick();
        Intent toImages = nextStarted(detail);
        assertEquals(BrowseImgActivity.class.getName(), toImages.getComponent().getClassName());

        BrowseImgActivity images = start(BrowseImgActivity.class, toImages);
        ViewPager pager = images.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(text(images.findViewById(R.id.nav_bar)).contains("免疫证图片"));
        ViewGroup dots = images.findViewById(R.id.li_ll);
        assertEquals(2, dots.getChildCount());
        // The dot for the current page uses the selected drawable. After moving to page 0, the two
        // dots swap drawables.
        int selected = shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.indicator_select, selected);
        pager.setCurrentItem(0);
        assertEquals(R.drawable.indicator_select, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.indicator_unselect, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // A tap on the page image closes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue("a tap on the image closes it", images.isFinishing());
    }
}
