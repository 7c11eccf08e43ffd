/*
 * Covers the purchase screen and the settings screen against the billing stub, whose catalogue
 * prices the remove-ads product at $2.99 and which cancels every purchase unless
 * approveNextPurchase() was called first. Each billing answer is posted to the main looper, so
 * idle() advances it 3 s after each step. setUp clears the stub's purchases and the statics that
 * cache the price and product details, so no test inherits a fetched price or a purchase.
 */
package com.nt.futurebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The purchase screen and settings. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSettingsTest {

    @Before
    public void setUp() {
        BillingClient.reset();
        // settings shows its price from this static, so clearing it checks that the price shown
        // comes from a fresh fetch.
        settings.purchasePriceFromSku = "";
        IAPCheck.productDetails = null;
        IAPCheck.isInitPurchase = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void paymentShowsSlidesAndStorePriceAndBuyPaysOnlyWhenApproved() {
        payment p = Robolectric.buildActivity(payment.class).setup().get();
        // The purchase slider must have 3 pages.
        assertEquals(3, ((ViewPager) p.findViewById(R.id.sliderPurchase)).getAdapter().getCount());
        idle();
        // The price shown comes from the stub catalogue through the stub's product query.
        assertEquals("$2.99", text(p, R.id.priceText));
        assertEquals(View.VISIBLE, p.findViewById(R.id.priceTextPost).getVisibility());

        p.findViewById(R.id.purchaseButton).performClick();
        idle();
        // With no approval pending, the stub answers USER_CANCELED: nothing is recorded and the
        // screen stays open.
        assertFalse(Advertise.isPurchased(p));
        assertFalse(p.isFinishing());

        BillingClient.approveNextPurchase();
        p.findViewById(R.id.purchaseButton).performClick();
        idle();
        assertTrue(Advertise.isPurchased(p));
        // An approved purchase marks the app paid and closes the purchase screen.
        assertTrue(p.isFinishing());
    }

    @Test
    public void offlinePaymentSaysPriceFailedBuyAsksForInternetAndCancelCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline before payment even
        // loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        payment p = Robolectric.buildActivity(payment.class).setup().get();
        idle();
        assertEquals("Failed To Fetch Price", text(p, R.id.priceText));
        // When the price fetch fails, the text after the price is hidden.
        assertEquals(View.GONE, p.findViewById(R.id.priceTextPost).getVisibility());

        p.findViewById(R.id.purchaseButton).performClick();
        // Offline, Buy only shows a toast and never starts a billing flow.
        assertEquals("Connect To Internet", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        p.findViewById(R.id.cancel_payment).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void settingsRemoveAdsOpensPaymentShowsPriceRateUsAndBack() {
        ActivityController<settings> c = Robolectric.buildActivity(settings.class).setup();
        settings s = c.get();
        assertEquals(View.GONE, s.findViewById(R.id.removeAdsPrice_settings).getVisibility());

        s.findViewById(R.id.removeAds_settings).performClick();
        Intent toPayment = shadowOf(s).getNextStartedActivity();
        assertEquals(payment.class.getName(), toPayment.getComponent().getClassName());
        // settings is paused while payment loads the price and resumed afterwards, so its resume
        // picks up the price payment fetched.
        c.pause();
        Robolectric.buildActivity(payment.class, toPayment).setup();
        idle();
        c.resume();
        assertEquals(View.VISIBLE, s.findViewById(R.id.removeAdsPrice_settings).getVisibility());
        assertEquals("$2.99", text(s, R.id.removeAdsPrice_settings));

        assertFalse(splash.isAppRated(s));
        s.findViewById(R.id.rateUs_settings).performClick();
        Intent rate = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate Us opens the store page for this package and marks the app as rated at the same
        // moment.
        assertEquals("market://details?id=" + s.getPackageName(), rate.getDataString());
        assertTrue(splash.isAppRated(s));

        s.findViewById(R.id.back_settings).performClick();
        assertTrue(s.isFinishing());
    }
}
