// Stand-in for the IronSource mediation SDK: IronSource (not the real library). It plays an ad
// network that has no ad to give: every load reports its failure, posted on the main looper, to
// the listener that is set when the answer comes.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Answers every load and show with a failure and never reports an interstitial ready, unlike the
 * SDK, which serves ads from the networks it mediates.
 */
public class IronSource {

    private static final String TAG = "IronSource";
    private static final int NO_AD = 1;
    private static InterstitialListener interstitialListener;

    public enum AD_UNIT { BANNER, INTERSTITIAL }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.d(TAG, "init " + appKey + " " + java.util.Arrays.toString(adUnits));
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        Log.d(TAG, "createBanner " + size);
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        post(() -> {
            if (!banner.isDestroyed() && banner.listener != null) {
                banner.listener.onBannerAdLoadFailed(new IronSourceError(NO_AD, "No banner to show"));
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(NO_AD, "No interstitial to show"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError(NO_AD, "No interstitial loaded"));
            }
        });
    }

    /**
     * Empty here, while the SDK passes the activity's resume and pause on to the ad networks.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
