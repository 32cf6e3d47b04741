/*
 * Checks the message centre reached from the pet home: its tabs for warnings, platform
 * announcements and system notices, their unread dots, and how opening, tapping or reading all
 * changes the unread counts held on the server. Each test gets the owner with two collared pets
 * from MainTabsJobsTest and frees the collars afterwards, reusing its post and rows helpers.
 * platform and platformFlag read counts and flags straight from the server, while page, list, tab
 * and dot reach into the centre's fragments and tab views.
 */
package com.veltato.pet.owner.tabs;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fennovel.basesevice.refresh.RefreshListView;
import com.fennovel.basesevice.view.NavigationView;
import com.google.gson.JsonObject;
import com.veltato.pet.owner.AppTest;
import com.veltato.pet.owner.MainApplication;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.entitys.resp.WarningMessageBean;
import com.veltato.pet.owner.ui.activity.MainActivity;
import com.veltato.pet.owner.ui.adapter.MsgAdapter;
import com.veltato.pet.owner.ui.activity.user.DeviceRepairListActivity;
import com.veltato.pet.owner.ui.activity.user.MsgDetailActivity;
import com.veltato.pet.owner.ui.activity.user.MyMsgActivity;
import com.veltato.pet.owner.ui.fragment.msg.PlatMsgFragment;
import com.veltato.pet.owner.ui.fragment.msg.SystemMsgFragment;
import com.veltato.pet.owner.ui.fragment.msg.WaringMsgFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.veltato.pet.owner.tabs.MainTabsJobsTest.post;
import static com.veltato.pet.owner.tabs.MainTabsJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J47–J50: the message centre's warning, platform and system tabs. */
public class MessageJobsTest extends AppTest {
    /**
     * Token of this test's owner; cleanUp needs it to unbind the collars.
     */
    String token;

    @Before
    public void logIn() throws Exception {
        token = MainTabsJobsTest.ownerWithPets();
    }

    @After
    public void cleanUp() throws Exception {
        MainTabsJobsTest.unbindAll(token);
    }

    /**
     * Returns the data field as an int when it is a plain number, otherwise the count field inside
     * the data object, so either reply form from the unread endpoints can be read.
     */
    int platform(String path) throws Exception {
        JsonObject data = post(path, token, "{}").getAsJsonObject("result");
        return data.get("data").isJsonPrimitive() ? data.get("data").getAsInt() : data.getAsJsonObject("data").get("count").getAsInt();
    }

    /**
     * Reads a boolean data field, as the unread overview endpoints return.
     */
    boolean platformFlag(String path) throws Exception {
        return post(path, token, "{}").getAsJsonObject("result").get("data").getAsBoolean();
    }

    /**
     * Returns the view of the first fragment of the given type among the centre's fragments; if
     * none matches, the test fails with the type's simple name.
     */
    static View page(MyMsgActivity centre, Class<?> type) {
        for (Fragment f : centre.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName());
    }

    static RecyclerView list(MyMsgActivity centre, Class<?> type) {
        return page(centre, type).findViewById(R.id.refresh_listView).findViewById(R.id.recyclerView);
    }

    /**
     * Reads pet names from the adapter's data list rather than from the views, so rows not yet
     * laid out are included, in list order.
     */
    static List<String> petNames(RecyclerView warnings) {
        List<String> out = new ArrayList<>();
        for (Object w : ((MsgAdapter) warnings.getAdapter()).getDataList()) out.add(((WarningMessageBean) w).getPet().getName());
        return out;
    }

    /**
     * Uses each tab's custom view, since the unread dot lives inside it.
     */
    static View tab(MyMsgActivity centre, int index) {
        return ((TabLayout) centre.findViewById(R.id.msg_tab_layout)).getTabAt(index).getCustomView();
    }

    /** The unread dot of a tab. */
    static int dot(MyMsgActivity centre, int index) {
        return tab(centre, index).findViewById(R.id.tab_view_2).getVisibility();
    }

    /**
     * Presses the button added on the right of the nav bar, which marks the messages of the shown
     * tab as read.
     */
    static void readAll(MyMsgActivity centre) {
        ((NavigationView) centre.findViewById(R.id.nav_bar)).getAddedRightBar().performClick();
        settle();
    }

    @Test
    public void messageCentreOpensFromThePetHomeWithItsThreeTabs() {
        // Built through a controller instead of start so the home can be paused and resumed later
        // to refresh its badge; 5 warnings plus 3 announcements give 8.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = home.get();
        assertEquals("8", ((TextView) main.findViewById(R.id.msg_size)).getText().toString());
        main.findViewById(R.id.rl_message).performClick();
        Intent open = nextStarted(main);
        assertEquals(MyMsgActivity.class.getName(), open.getComponent().getClassName());
        MyMsgActivity centre = start(MyMsgActivity.class, open);
        TabLayout tabs = centre.findViewById(R.id.msg_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, ((ViewPager) centre.findViewById(R.id.msg_view_pager)).getCurrentItem());
        // The centre opens on the warning tab, index 0; the platform dot shows because
        // announcements are unread, and the system dot is hidden.
        assertEquals(View.VISIBLE, dot(centre, MyMsgActivity.PLAT_TAB));
        assertEquals(View.GONE, dot(centre, MyMsgActivity.SYSTEM_TAB));
        tab(centre, 2).performClick();
        assertEquals(2, ((ViewPager) centre.findViewById(R.id.msg_view_pager)).getCurrentItem());
        // Its warnings were read on opening: back home only the 3 announcements are unread.
        home.pause().resume();
        settle();
        assertEquals("3", ((TextView) main.findViewById(R.id.msg_size)).getText().toString());
        // A push of a system message opens the system tab.
        centre = start(MyMsgActivity.class, new Intent().putExtra("type", 3));
        assertEquals(2, ((ViewPager) centre.findViewById(R.id.msg_view_pager)).getCurrentItem());
    }

    @Test
    public void warningsAreAllReadOnOpenAndANewOneOnTap() throws Exception {
        // Five warnings are unread before the centre opens, and showing the list marks all of them
        // read on the server, bringing the count to 0.
        assertEquals(5, platform("/message/unreadCount.api"));
        MyMsgActivity centre = start(MyMsgActivity.class);
        RecyclerView warnings = list(centre, WaringMsgFragment.class);
        assertEquals(5, warnings.getAdapter().getItemCount());
        assertEquals("[咪咪, 旺财, 旺财, 旺财, 咪咪]", petNames(warnings).toString());
        assertEquals(0, platform("/message/unreadCount.api"));

        // Collars 3 and 6 come on with three warnings; the list is pulled again and one is read.
        post("/pet/add.api", token, "{\"name\":\"大黄\",\"speciesId\":1,\"imei\":\"860000000000003\"}");
        post("/pet/add.api", token, "{\"name\":\"豆豆\",\"speciesId\":1,\"imei\":\"860000000000006\"}");
        // Only the three new warnings are unread; autoRefresh pulls the list again, giving 5 + 3 =
        // 8 rows.
        assertEquals(3, platform("/message/unreadCount.api"));
        ((RefreshListView<?>) page(centre, WaringMsgFragment.class).findViewById(R.id.refresh_listView))
                .getRefreshLayout().autoRefresh();
        settle();
        assertEquals(8, warnings.getAdapter().getItemCount());
        // 大黄's row is scrolled into view and tapped; idleUntil waits for the app's unread count to
        // drop to 2, and the server then agrees.
        int at = petNames(warnings).indexOf("大黄");
        warnings.scrollToPosition(at);
        ShadowLooper.idleMainLooper();
        warnings.findViewHolderForAdapterPosition(at).itemView.performClick();
        idleUntil(() -> MainApplication.Companion.get().getUnReadCount() == 2);
        assertEquals(2, platform("/message/unreadCount.api"));
    }

    @Test
    public void systemMessagesMarkUnreadRepairsAndApplicationsUntilAllRead() throws Exception {
        // A repair is filed and its state set to 1 on the server, which shows the repair marker
        // and the system dot while the application marker stays hidden.
        post("/device/repair/add.api", token, "{\"imei\":\"860000000000001\",\"remark\":\"不定位\"}");
        long repair = post("/device/repair/queryPage.api", token, "{}").getAsJsonObject("result").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsLong();
        platform.setRepairState(repair, 1);
        MyMsgActivity centre = start(MyMsgActivity.class, new Intent().putExtra("type", 3));
        View system = page(centre, SystemMsgFragment.class);
        assertEquals(View.VISIBLE, system.findViewById(R.id.img_news_fix).getVisibility());
        assertEquals(View.GONE, system.findViewById(R.id.img_news_apply).getVisibility());
        assertEquals(View.VISIBLE, dot(centre, MyMsgActivity.SYSTEM_TAB));

        long pet = post("/pet/listChange.api", token, "{}").getAsJsonObject("result").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsLong();
        // An application for the first pet is then set to state 2 with a reason; the centre is
        // started again so the new flag is loaded.
        post("/business/apply/add.api", token, "{\"petId\":" + pet + ",\"organizationId\":1,\"type\":0}");
        long apply = post("/business/apply/queryPage.api", token, "{}").getAsJsonObject("result").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsLong();
        platform.setApplyState(apply, 2, "材料不全");
        // Tapping the repair entry opens the repair list.
        system.findViewById(R.id.fix_layout).performClick();
        assertEquals(DeviceRepairListActivity.class.getName(), nextStarted(centre).getComponent().getClassName());
        centre = start(MyMsgActivity.class, new Intent().putExtra("type", 3));
        system = page(centre, SystemMsgFragment.class);
        assertEquals(View.VISIBLE, system.findViewById(R.id.img_news_apply).getVisibility());

        // Reading all on the system tab hides both markers and the dot, and both server overviews
        // become false.
        readAll(centre);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, system.findViewById(R.id.img_news_fix).getVisibility());
        assertEquals(View.GONE, system.findViewById(R.id.img_news_apply).getVisibility());
        assertEquals(View.GONE, dot(centre, MyMsgActivity.SYSTEM_TAB));
        assertEquals(false, platformFlag("/device/repair/getUnreadOverview.api"));
        assertEquals(false, platformFlag("/business/apply/getUnreadOverview.api"));
    }

    @Test
    public void announcementsAreReadOneByOneOrAllAtOnce() throws Exception {
        MyMsgActivity centre = start(MyMsgActivity.class);
        // On the announcements tab, the list follows the server's order, and each row carries an
        // unread marker.
        tab(centre, MyMsgActivity.PLAT_TAB).performClick();
        settle();
        assertEquals(View.VISIBLE, dot(centre, MyMsgActivity.PLAT_TAB));
        RecyclerView messages = list(centre, PlatMsgFragment.class);
        assertEquals("[平台升级通知, 犬只年审提醒, 狂犬疫苗免费接种]", rows(messages, R.id.txt_title).toString());
        assertEquals(View.VISIBLE, messages.getChildAt(0).findViewById(R.id.img_news).getVisibility());

        // Opening the first announcement marks only that one read, taking the count from 3 to 2,
        // and the detail page it starts shows its title and content.
        messages.getChildAt(0).performClick();
        Intent detail = nextStarted(centre);
        settle();
        assertEquals(2, platform("/message/unreadPlatformMessageCount.api"));
        assertEquals(View.INVISIBLE, messages.getChildAt(0).findViewById(R.id.img_news).getVisibility());
        MsgDetailActivity shown = start(MsgDetailActivity.class, detail);
        assertEquals("平台升级通知", ((TextView) shown.findViewById(R.id.msg_title)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.msg_content)).getText().toString().startsWith("平台将于本周六"));

        // Reading all brings the server count to 0, hides the dot, and hides every row's marker,
        // checked on the third row.
        readAll(centre);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, platform("/message/unreadPlatformMessageCount.api"));
        assertEquals(View.GONE, dot(centre, MyMsgActivity.PLAT_TAB));
        assertEquals(View.INVISIBLE, messages.getChildAt(2).findViewById(R.id.img_news).getVisibility());
    }
}
