/*
 * Robolectric tests of splash, the home screen and ads. The Events shadow replaces
 * FirebaseAnalytics.logEvent, and instrumentedPackages lets it apply to the analytics package; it
 * records each event as name:Status for a test to assert. setUp clears static state that outlives
 * an activity: BillingClient, Advertise's loader, the log and splash.lastposition. Banner and
 * interstitial checks turn on Advertise's purchase flag and read the views again on resume.
 */
package com.nt.futurebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Launch, home and ads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchHomeTest.Events.class, instrumentedPackages = "com.google.firebase.analytics")
public class LaunchHomeTest {

    /** Records what the app logs to Firebase Analytics, whose collection can't start here. */
    @Implements(FirebaseAnalytics.class)
    public static class Events {
        /**
         * Static, so the shadow instance and the test share one list; setUp clears it.
         */
        static final List<String> logged = new ArrayList<>();

        @Implementation
        public void logEvent(String name, Bundle params) {
            // Only the Status value is kept; a bundle without it logs as name:null.
            logged.add(name + ":" + params.getString("Status"));
        }
    }

    @Before
    public void setUp() {
        BillingClient.reset();
        Advertise.loader = null;
        Events.logged.clear();
        splash.lastposition = 0;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void launchShowsLoaderRunsCheckThenOpensHomeAndFinishes() {
        // Setup runs splash's onCreate, which shows the loader at once.
        splash s = Robolectric.buildActivity(splash.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof loader);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(1000);
        // After one second of looper time nothing has been started yet.
        assertNull("home waits for the check", shadowOf(s).getNextStartedActivity());
        idle(1000);
        // By two seconds the loader is closed, home is started and splash finishes itself.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
        // Unpaid after BillingClient.reset.
        assertFalse(Advertise.isPurchased(s));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeTilesShowTheirAnimationOpenFeaturesAndListsComeFromRawNames() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row pairs a tile's view with the drawable its animation should come from.
        int[][] tiles = {{R.id.babyName_gifView, R.drawable.bn_resze}, {R.id.likeParent_gifView, R.drawable.lp_resize},
                {R.id.futureBaby_gifView, R.drawable.fb_resize}};
        for (int[] tile : tiles) {
            ImageView view = home.findViewById(tile[0]);
            // Glide loads on its own threads; polled for up to 300 rounds of 100 ms looper time
            // and 20 ms real time.
            for (int i = 0; !(view.getDrawable() instanceof GifDrawable); i++) {
                assertTrue("timed out", i < 300);
                idle(100);
                Thread.sleep(20);
            }
            Bitmap shown = ((GifDrawable) view.getDrawable()).getFirstFrame();
            Bitmap own = BitmapFactory.decodeResource(home.getResources(), tile[1]);
            // The centre pixels of the first frame and the decoded resource must match, which
            // shows each tile has its own animation.
            assertEquals(own.getPixel(own.getWidth() / 2, own.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
        home.findViewById(R.id.babyName_gifView).performClick();
        assertEquals(baby_name.class.getName(), started(home));
        home.findViewById(R.id.likeParent_gifView).performClick();
        assertEquals(like_parent.class.getName(), started(home));
        home.findViewById(R.id.futureBaby_gifView).performClick();
        assertEquals(babyfuture.class.getName(), started(home));
        home.findViewById(R.id.setting_button).performClick();
        assertEquals(settings.class.getName(), started(home));

        // The lists are read from the raw names, whose first entry is Emma.
        assertEquals("Emma", MainActivity.nameList.get(0));
        assertEquals("Whole, universal", MainActivity.nameMeaningList.get(0));
        assertEquals(MainActivity.nameList.size(), MainActivity.nameMeaningList.size());
        assertTrue(MainActivity.nameList.size() >= 10);
        assertTrue(MainActivity.imageList.contains(R.drawable.black_1));
        assertTrue(MainActivity.imageList.contains(R.drawable.brown1));
        assertTrue(MainActivity.imageList.contains(R.drawable.yellow1));
        assertTrue(MainActivity.imageList.contains(R.drawable.white23));

        // home created again (as on rotation) fills the lists anew instead of adding to them
        int names = MainActivity.nameList.size(), images = MainActivity.imageList.size();
        // A second home created on top of the first.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(names, MainActivity.nameList.size());
        assertEquals(names, MainActivity.nameOriginList.size());
        assertEquals(images, MainActivity.imageList.size());
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bannerShownWhileUnpaidAndGoneOnResumeOncePaid() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View banner = c.get().findViewById(R.id.relativeLayout_home);
        // Unpaid, the banner shows.
        assertEquals(View.VISIBLE, banner.getVisibility());
        Advertise.setPurchased(c.get(), true);
        // The purchase is read on resume: the banner goes and Advertise's static banner is
        // destroyed.
        c.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(Advertise.banner.isDestroyed());
    }

    @Test
    public void featureScreenInterstitialLoaderClosesOnLoadFailureAndPaidUserGetsNone() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.babyName_gifView).performClick();
        Intent toNames = shadowOf(home).getNextStartedActivity();
        // Opening baby_name while unpaid shows Advertise's loader for an interstitial.
        Robolectric.buildActivity(baby_name.class, toNames).setup();
        assertTrue(ShadowDialog.getShownDialogs().contains(Advertise.loader));
        // The ad fails to load here, which closes the loader and logs ad_not_loaded with Advertise
        // as the event name.
        assertFalse("the load failure closes it", Advertise.loader.isShowing());
        assertEquals(List.of("Advertise:ad_not_loaded"), Events.logged);

        // Cleared so that a paid run, which shows no loader, leaves it null.
        Advertise.loader = null;
        Advertise.setPurchased(home, true);
        Robolectric.buildActivity(baby_name.class, toNames).setup();
        assertNull(Advertise.loader);
    }
}
