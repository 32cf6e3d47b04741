/*
 * Drives a first launch through the app's own screens: the splash shows an agreement dialog,
 * accepting it starts the guide, the guide is moved to its last page and left through its go-next
 * button, and the login screen opens, each hop checked by the class name of the intent the
 * previous screen started.
 */
package com.veltato.pet.owner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.veltato.pet.owner.ui.activity.GuideBannerActivity;
import com.veltato.pet.owner.ui.activity.LoginActivity;
import com.veltato.pet.owner.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The README's start: the launcher on a first run, through the agreement and the intro, to the
 * screen the app's own flow reaches, printing each screen.
 */
public class StartApp extends AppTest {

    /**
     * Prints the screen's simple class name and hands back the same instance, so a start call can
     * be wrapped in place.
     */
    static <T extends Activity> T show(T screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        return screen;
    }

    @Test
    public void firstLaunchAgreesSwipesTheIntroAndReachesLogin() {
        SplashActivity splash = show(start(SplashActivity.class));
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertNotNull("agreement dialog", agreement);
        System.out.println("dialog: agreement");
        // btn_right accepts; on a first run the splash should then start the guide.
        agreement.findViewById(R.id.btn_right).performClick();

        Intent toGuide = nextStarted(splash);
        assertEquals(GuideBannerActivity.class.getName(), toGuide.getComponent().getClassName());
        GuideBannerActivity guide = show(start(GuideBannerActivity.class, toGuide));
        ViewPager pages = guide.findViewById(R.id.mForegroundBanner);
        // Jumps straight to the last page, count minus one, instead of swiping through each.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        guide.findViewById(R.id.mGoNext).performClick();
        // Leaving the guide must also finish it, so Back cannot return to the intro.
        assertTrue(guide.isFinishing());

        Intent toLogin = nextStarted(guide);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        show(start(LoginActivity.class, toLogin));
    }
}
