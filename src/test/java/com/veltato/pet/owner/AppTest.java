package com.veltato.pet.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import com.veltato.pet.owner.utils.SharedPre;

import petplatform.PlatformServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs under Robolectric against the platform stand-in, started on
 * a free port and pointed at through the pet.api.host and pet.web.host settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static PlatformServer platform;

    @BeforeClass
    public static void startPlatform() throws java.io.IOException {
        platform = PlatformServer.start(0);
        System.setProperty("pet.api.host", platform.baseUrl());
        System.setProperty("pet.web.host", platform.baseUrl());
        System.setProperty("pet.geocoder.host", platform.baseUrl());
        System.setProperty("pet.baidu.host", platform.baseUrl());
    }

    @AfterClass
    public static void stopPlatform() {
        platform.stop();
    }

    /** SharedPre keeps its preferences in a static field, which outlives each test's application. */
    @Before
    public void freshPreferences() {
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).getSP().edit().clear().commit();
    }

    /** Runs the main looper, waiting for the network threads, until the condition holds (10 s at most). */
    protected static void idleUntil(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(done.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** Lets the network answer whatever the screen asked for. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        settle();
        return c.get();
    }

    /** The activity that the given one started last, or fails. */
    protected static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no activity started from " + from.getClass().getSimpleName());
        return next;
    }
}
