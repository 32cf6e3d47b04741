/*
 * Exercises the app's update check, APK download and install, and JPush receiver handling under
 * Robolectric, against the test platform. Before each test, the system property pet.update.host is
 * pointed at the platform's /update path and version 1.1.8 with version code 118 is published as
 * an optional update. The property is cleared after each test. checkForUpdate taps About's button
 * and waits for one of three outcomes. download plays the system download service: it copies the
 * requested file from its URI to the request's destination and then broadcasts completion. push
 * sends a JPush broadcast to the app's own package and lets the main looper settle before the test
 * asserts anything.
 */
package com.veltato.pet.owner.misc;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fennovel.version.update.R;
import com.veltato.pet.owner.entitys.bean.NotifiPushModel;
import com.veltato.pet.owner.push.MyReceiver;
import com.veltato.pet.owner.ui.activity.MainActivity;
import com.veltato.pet.owner.ui.activity.user.AboutActivity;
import com.veltato.pet.owner.ui.activity.user.DeviceRepairListActivity;
import com.veltato.pet.owner.ui.activity.user.MyMsgActivity;
import com.veltato.pet.owner.utils.SharedPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J70–J74: the update check, download and install; the push alias, notifications and their taps. */
public class PushUpdateJobsTest extends MiscTest {
    /**
     * The Robolectric application, fetched again before each test; Robolectric gives every test
     * its own instance.
     */
    Application app;

    @Before
    public void pointAtThePlatform() {
        app = RuntimeEnvironment.getApplication();
        // The update check reads its host from this property, so every check in a test goes to the
        // platform unless a test overrides it, as the forced-update test does with port 1.
        System.setProperty("pet.update.host", platform.baseUrl() + "/update");
        // The third argument marks a forced update: 1 is forced and 0 is optional, as the two
        // dialog tests show. Code 118 is newer than the installed app, whose About screen shows
        // V1.1.7, so the default check offers an update.
        platform.publishVersion("1.1.8", 118, 0);
    }

    @After
    public void forgetTheUpdateHost() {
        // Cleared so that a host set here, including the unreachable one, does not leak into other
        // tests that run in the same JVM.
        System.clearProperty("pet.update.host");
    }

    /** Taps "check for updates" in About and waits for the answer (a dialog or a toast). */
    AboutActivity checkForUpdate() {
        // A fresh About screen for every check, so each call taps a button whose earlier request
        // has already been answered.
        AboutActivity about = start(AboutActivity.class);
        // Without this reset, a toast from an earlier check would satisfy both the wait below and
        // the caller's showedToast assertions.
        ShadowToast.reset();
        about.findViewById(com.veltato.pet.owner.R.id.user_about_check_update).performClick();
        // The wait ends on the up-to-date toast, the failure toast, or a showing dialog that holds
        // the update library's version view. A dialog left showing by an earlier check also ends
        // the wait at once, so callers dismiss it first.
        waitFor(() -> ShadowToast.showedToast("已是最新版本") || ShadowToast.showedToast("检查更新失败") || (ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.version) != null));
        return about;
    }

    /**
     * Returns the newest dialog and fails the test unless it is showing and is the update dialog,
     * which it recognises by its version view.
     */
    static Dialog updateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("update dialog", d != null && d.isShowing() && d.findViewById(R.id.version) != null);
        return d;
    }

    @Test
    public void checkingForUpdatesOffersTheNewerVersion() {
        checkForUpdate();
        Dialog offer = updateDialog();
        String version = ((TextView) offer.findViewById(R.id.version)).getText().toString();
        // The version line carries both the published version name and the release date that the
        // platform publishes with it.
        assertTrue(version, version.contains("1.1.8") && version.contains("2024-06-01"));
        assertTrue(((TextView) offer.findViewById(R.id.version_update_content)).getText().toString().contains("优化轨迹回放"));
        // For an optional update this part stays visible, together with the cancel button that the
        // next step taps. The forced test expects it GONE.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.line_part_1).getVisibility());
        offer.findViewById(R.id.version_update_id_cancel).performClick();
        assertFalse(offer.isShowing());
    }

    @Test
    public void onlyANewerVersionIsOfferedAndAForcedOneCannotBeDismissed() {
        // A forced update, newer than the installed 1.1.7.
        platform.publishVersion("1.2.0", 120, 1);
        checkForUpdate();
        Dialog forced = updateDialog();
        // With line_part_1 gone, only the update button is left to leave the dialog.
        assertEquals(View.GONE, forced.findViewById(R.id.line_part_1).getVisibility());
        assertEquals(View.VISIBLE, forced.findViewById(R.id.version_update_btn).getVisibility());
        // Back is sent as a full down-and-up pair, the way a device delivers it, so the dialog's
        // key handling sees a complete press.
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back does not close a forced update", forced.isShowing());
        // Dismissed by hand; if it stayed showing, the next checkForUpdate would stop waiting at
        // once on this dialog.
        forced.dismiss();

        // Code 117 is not newer than the installed version, so the check answers with the
        // up-to-date toast and opens no dialog.
        platform.publishVersion("1.1.7", 117, 0);
        checkForUpdate();
        assertTrue(ShadowToast.showedToast("已是最新版本"));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        platform.publishVersion("1.1.8", 118, 0);
        // The installed version code is raised to 119 while the published 1.1.8 stays at 118. The
        // app still reports up to date, so the comparison is made on version codes, not on version
        // names.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 119;
        checkForUpdate();
        assertTrue(ShadowToast.showedToast("已是最新版本"));

        // Port 1 on loopback refuses the connection, so the check ends in the failure toast. The
        // @After method removes this host.
        System.setProperty("pet.update.host", "http://127.0.0.1:1");
        checkForUpdate();
        assertTrue(ShadowToast.showedToast("检查更新失败"));
    }

    /** Plays the download service: fetches the request's file to its destination and reports it done. */
    static File download(long id) throws Exception {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow of the request the app enqueued under this id, carrying the URI and
        // destination that the app chose.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        File apk = new File(request.getDestination().getPath());
        // The destination folder may not exist yet in Robolectric's sandboxed storage.
        apk.getParentFile().mkdirs();
        // Fetched over HTTP from the URI the app asked for, so the file holds exactly what the
        // platform serves.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast, so it is already final when the app's completion
        // receiver runs.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Lets the completion receiver, its toast and any installer start finish before the caller
        // asserts.
        settle();
        return apk;
    }

    @Test
    public void theUpdateIsDownloadedAndInstalledOnlyWhenSignedLikeTheApp() throws Exception {
        // As on a device, the public Download folder lies in external storage (the FileProvider root).
        freshFileProvider();
        // Putting the public Download folder under external storage gives the content URI an
        // external/Download path, which the install assertion below expects.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(app.getPackageManager()).installPackage(pkg("com.android.providers.downloads"));
        Signature ours = new Signature("0123456789abcdef");
        // The app's own signature, which the downloaded archive is compared with.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{ours};
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The check runs twice: once with an archive signed like the app, which must open the
        // installer, and once with a different signature, which must open nothing.
        for (Signature signedBy : new Signature[]{ours, new Signature("fedcba9876543210")}) {
            checkForUpdate();
            updateDialog().findViewById(R.id.version_update_id_ok).performClick();
            // The second pass enqueues a second download, so the highest id is the current
            // request.
            long id = lastDownload(dm);
            DownloadManager.Request request = shadowOf(dm).getRequest(id);
            assertEquals(platform.baseUrl() + "/files/pet-owner-1.1.8.apk", shadowOf(request).getUri().toString());
            String path = shadowOf(request).getDestination().getPath();
            PackageInfo archive = pkg(app.getPackageName());
            archive.signatures = new Signature[]{signedBy};
            // Registered for the destination path before the file exists, so looking up the
            // archive of the finished download returns a package signed by signedBy.
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive);
            File apk = download(id);
            // The platform serves this short text as the APK's contents.
            assertEquals("apk 1.1.8", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
            assertTrue(ShadowToast.showedToast("下载完成"));
            // getNextStartedActivity consumes the intent and returns null when nothing was
            // started, which the else branch relies on.
            Intent installer = shadowOf(app).getNextStartedActivity();
            if (signedBy == ours) {
                assertEquals(Intent.ACTION_VIEW, installer.getAction());
                assertEquals("application/vnd.android.package-archive", installer.getType());
                // A FileProvider URI, not a file path; its external root covers the Download
                // folder set up above.
                assertEquals("content://com.veltato.pet.owner.fileprovider/external/Download/pet-owner-1.1.8.apk", installer.getData().toString());
            } else {
                assertNull("a differently signed package is not installed", installer);
            }
        }
    }

    /** The id of the download enqueued last. */
    static long lastDownload(DownloadManager dm) {
        // Stays -1 when the query returns no rows.
        long id = -1;
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            // Every row is read, and the largest id wins, whatever order the rows come in.
            for (boolean more = c.moveToFirst(); more; more = c.moveToNext())
                id = Math.max(id, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        return id;
    }

    /**
     * A PackageInfo with only its name set. It serves both to make a package count as installed
     * and as the archive info of a download.
     */
    static PackageInfo pkg(String name) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        return p;
    }

    void push(String action, Intent extras) {
        // The broadcast is limited to the app's package, so only the app's receivers get it.
        app.sendBroadcast(extras.setAction(action).setPackage(app.getPackageName()));
        // The receiver's work, and anything it posts to the main looper, runs here before the
        // caller's assertions.
        settle();
    }

    @Test
    public void pushAliasIsTheLoggedInAccountWhileConnected() {
        // A connection while no account is saved leaves the alias unset.
        push("cn.jpush.android.intent.CONNECTION", new Intent().putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        assertNull("no account saved yet", JPushInterface.getAlias(app));
        // phone is the logged-in test account. Once it is saved, the next connection sets the
        // alias to it.
        SharedPre.getInstance(app).saveAccount(phone);
        push("cn.jpush.android.intent.CONNECTION", new Intent().putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        assertEquals(phone, JPushInterface.getAlias(app));
        // Losing the connection clears the alias again.
        push("cn.jpush.android.intent.CONNECTION", new Intent().putExtra("cn.jpush.android.CONNECTION_CHANGE", false));
        assertNull(JPushInterface.getAlias(app));
    }

    @Test
    public void aCustomPushBecomesANotificationThatOpensTheApp() {
        // The JSON extra supplies the type and result; here the type is alert.
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", new Intent().putExtra("cn.jpush.android.MESSAGE", "旺财离开围栏")
                .putExtra("cn.jpush.android.EXTRA", "{\"type\":\"alert\",\"result\":\"860000000000001\"}"));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // A custom message yields exactly one notification.
        assertEquals(1, shown.size());
        assertEquals("收到一条报警信息", shadowOf(shown.get(0)).getContentTitle().toString());
        // The notification's PendingIntent opens MainActivity and carries the click flag and the
        // parsed push model.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra(MyReceiver.JPUSH_CLICK, false));
        assertEquals("alert", ((NotifiPushModel) opens.getSerializableExtra(MyReceiver.JPUSH_MODEL)).type);
    }

    @Test
    public void aTappedNotificationOpensTheScreenOfItsMessageType() {
        // Each row gives a message type, the screen it must open, and the int extra "type" that
        // screen must get, where -1 means absent. Both system_ types open the message screen with
        // type 3, and the unknown type falls back to MainActivity.
        Object[][] routes = {{"warning", MyMsgActivity.class, -1}, {"repair", DeviceRepairListActivity.class, -1},
                {"system_update_notification", MyMsgActivity.class, 3}, {"system_other", MyMsgActivity.class, 3},
                {"quarantine", MainActivity.class, -1}};
        for (Object[] r : routes) {
            push("cn.jpush.android.intent.NOTIFICATION_OPENED", new Intent().putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                    .putExtra("cn.jpush.android.EXTRA", "{\"type\":\"" + r[0] + "\"}"));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals((String) r[0], ((Class<?>) r[1]).getName(), opened.getComponent().getClassName());
            assertEquals((String) r[0], r[2], opened.getIntExtra("type", -1));
            // The notification id is passed on to the opened screen.
            assertEquals(7, opened.getIntExtra("cn.jpush.android.NOTIFICATION_ID", 0));
        }
        // Without a JSON extra there is no type, and the receiver starts nothing.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", new Intent().putExtra("cn.jpush.android.NOTIFICATION_ID", 8));
        assertNull("a notification without a type opens nothing", shadowOf(app).getNextStartedActivity());
    }
}
