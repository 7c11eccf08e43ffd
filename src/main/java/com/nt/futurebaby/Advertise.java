/*
 * Shows IronSource ads unless a remove-ads purchase has been recorded, and keeps that purchase
 * flag in shared preferences. Banner_Advertisement puts a banner into a given RelativeLayout.
 * loadAdvertisement opens a loader dialog that the user cannot cancel, then calls
 * Interstitial_Advertisement. That method's listener dismisses the loader when the ad is ready,
 * fails to load, is shown or fails to show, and it shows the ad once ready. The banner, the loader
 * and the preference handles sit in static fields shared by every caller, so
 * Interstitial_Advertisement needs loadAdvertisement to have created the loader first. When
 * isTestModeOn is true, banners are skipped and the interstitial is replaced by a plain alert.
 */
package com.nt.futurebaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class Advertise {

    private static final String TAG = "Advertise";
    /**
     * Created by loadAdvertisement and dismissed by the interstitial callbacks; each
     * loadAdvertisement call replaces it.
     */
    public static loader loader;
    /**
     * App key passed to IronSource.init for both the banner and the interstitial unit.
     */
    static String Advertisement_key = "YOUR_IRONSOURCE_APP_KEY";
    /**
     * Kept between calls so DestroyBanner and the next Banner_Advertisement call can reach the
     * last banner created.
     */
    static IronSourceBannerLayout banner;
    /**
     * Reassigned on every setPurchased or isPurchased call; both use the same "futureBaby"
     * preferences file.
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    /**
     * Stored by the constructor into a static field, so the most recently constructed instance
     * decides which callback is kept.
     */
    static onTestModeDialogFinished onTestModeDialogOK;
    /**
     * When true, no banner is loaded and loadAdvertisement shows an alert dialog instead of an
     * interstitial.
     */
    static boolean isTestModeOn = false;
    public static int AdvertisementCounter = 0, ConnectDeviceCounter = 0;

    /**
     * Event name and bundle key used for every Firebase Analytics event that the interstitial
     * listener logs.
     */
    static String AdvertiseTag = "Advertise";
    static String StatusTag = "Status";

    public Advertise(onTestModeDialogFinished onTestDialogOK) {
        onTestModeDialogOK = onTestDialogOK;
    }


    public static void Banner_Advertisement(Activity context, final RelativeLayout view) {
        // On a first call banner is still null, so no listener is attached. On later calls the
        // listener goes onto the banner left by the previous call, before the code below replaces
        // that field.
        if (banner != null) {
            banner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {

                    Log.d(TAG, "onBannerAdLoaded: Banner Loaded");

                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    Log.d(TAG, "onBannerAdLoadFailed: " + ironSourceError);
                    // removeAllViews changes the view hierarchy, so it is posted to the UI thread
                    // whatever thread delivers this callback.
                    context.runOnUiThread(() -> view.removeAllViews());
                }

                @Override
                public void onBannerAdClicked() {
                    Log.d(TAG, "onBannerAdClicked: Banner Clicked");

                }

                @Override
                public void onBannerAdScreenPresented() {
                    Log.d(TAG, "onBannerAdScreenPresented: Banner presented");

                }

                @Override
                public void onBannerAdScreenDismissed() {
                    Log.d(TAG, "onBannerAdScreenDismissed: Banner Dismissed");

                }

                @Override
                public void onBannerAdLeftApplication() {
                    Log.d(TAG, "onBannerAdLeftApplication: Banner AdLeftApp");

                }
            });
        }


        if (!isTestModeOn) {
            // A stored purchase suppresses the banner entirely and leaves the layout untouched.
            if (!isPurchased(context)) {
                IronSource.init(context, Advertisement_key, IronSource.AD_UNIT.BANNER);

                banner = IronSource.createBanner(context, ISBannerSize.BANNER);

                // The banner is added to the layout before loading starts; if a listener is
                // attached, a failed load empties the layout again.
                view.addView(banner);

                IronSource.loadBanner(banner);
            }


        }

    }


    public static void Interstitial_Advertisement(Activity context) {

        // Initialises the SDK for the interstitial unit and starts loading; the outcome reaches
        // the listener set just below.
        IronSource.init(context, Advertisement_key, IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.loadInterstitial();

        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {

                // The loader must already exist, which loadAdvertisement ensures by creating it
                // before calling this method.
                if (loader.isShowing()) {

                    loader.dismiss();

                }
                // Readiness is checked again before showing, rather than relying on the callback
                // alone.
                if (IronSource.isInterstitialReady()) {

                    IronSource.showInterstitial();

                }


                Log.d(TAG, "onInterstitialAdReady: Ad Ready");
            }


            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "onInterstitialAdLoadFailed: " + ironSourceError);

                if (loader.isShowing()) {

                    loader.dismiss();

                }

                // Logs the event "Advertise" with Status = "ad_not_loaded"; the show-success and
                // show-failure paths log the same event with their own status.
                Bundle bundle = new Bundle();
                bundle.putString(StatusTag, "ad_not_loaded");
                // Replaces the shared MainActivity.analytics instance with one obtained from this
                // context before logging.
                MainActivity.analytics = FirebaseAnalytics.getInstance(context);
                MainActivity.analytics.logEvent(AdvertiseTag, bundle);
            }


            @Override
            public void onInterstitialAdOpened() {

                Log.d(TAG, "onInterstitialAdOpened: Ad opened");

            }

            @Override
            public void onInterstitialAdClosed() {
                Log.d(TAG, "onInterstitialAdClosed: Ad Closed");


            }


            @Override
            public void onInterstitialAdShowSucceeded() {
                if (loader.isShowing()) {

                    loader.dismiss();

                }

                Bundle bundle = new Bundle();

                bundle.putString(StatusTag, "ad_shown");
                MainActivity.analytics = FirebaseAnalytics.getInstance(context);
                MainActivity.analytics.logEvent(AdvertiseTag, bundle);

                Log.d(TAG, "onInterstitialAdShowSucceeded: Ad Shown Successfully");

            }


            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "onInterstitialAdShowFailed: " + ironSourceError);
                if (loader.isShowing()) {

                    loader.dismiss();

                }

                Bundle bundle = new Bundle();
                bundle.putString(StatusTag, "ad_failed_to_show");
                MainActivity.analytics = FirebaseAnalytics.getInstance(context);
                MainActivity.analytics.logEvent(AdvertiseTag, bundle);
            }

            @Override
            public void onInterstitialAdClicked() {
                Log.d(TAG, "onInterstitialAdClicked: Clicked");


            }

        });


    }

    public static void loadAdvertisement(Activity context) {
        if (!isTestModeOn) {

            Log.d(TAG, "loadAdvertisement: Advertise loading....");
            // A fresh loader on each call; the user cannot cancel it, so only the interstitial
            // callbacks remove it.
            loader = new loader(context);
            loader.setCancelable(false);
            loader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loader.show();
            Interstitial_Advertisement(context);

        } else {

            // In test mode, a dialog with one OK button that only dismisses itself stands in for
            // the interstitial.
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle("Advertisement")
                    .setMessage("Interstitial Advertise will be shown here..")
                    .setCancelable(false)
                    .setPositiveButton("OK", (DialogInterface dialogInterface, int i) -> dialogInterface.dismiss())
                    .create();
            alertDialog.show();

        }


    }


    /**
     * Writes with apply, so the value is committed asynchronously; isPurchased reads the same key.
     */
    public static void setPurchased(Context context, boolean isPurchased) {
        sharedPreferences = context.getSharedPreferences("futureBaby", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean("isPurchasedAdvertisement", isPurchased);
        editor.apply();
    }

    /**
     * Defaults to false when nothing has been written; Banner_Advertisement checks this before
     * creating a banner.
     */
    public static boolean isPurchased(Context context) {
        sharedPreferences = context.getSharedPreferences("futureBaby", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isPurchasedAdvertisement", false);
    }

    public static void DestroyBanner() {

        // Does nothing before any banner exists or when the last one is already destroyed; the
        // field itself is not cleared.
        if (banner != null) {
            if (!banner.isDestroyed()) {
                IronSource.destroyBanner(banner);
            }

        }

    }
}
