package com.nt.futurebaby;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings opened from home: back, Remove Ads (opens payment, shows the store price once known)
 * and Rate Us.
 */
public class settings extends AppCompatActivity {
    /**
     * Formatted store price, written by IAPCheck once fetched; "" means no price is known.
     */
    public static String purchasePriceFromSku = "";
    TextView removeAdsPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        removeAdsPrice = findViewById(R.id.removeAdsPrice_settings);
        findViewById(R.id.back_settings).setOnClickListener(view -> finish());
        findViewById(R.id.removeAds_settings).setOnClickListener(view -> startActivity(new Intent(this, payment.class)));
        findViewById(R.id.rateUs_settings).setOnClickListener(view -> RateUs());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a price fetched while payment was open shows on return.
        if (!purchasePriceFromSku.equals("")) {
            removeAdsPrice.setText(purchasePriceFromSku);
            removeAdsPrice.setVisibility(View.VISIBLE);
        } else {
            removeAdsPrice.setVisibility(View.GONE);
        }
    }

    private void RateUs() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        splash.setAppRated(this, true);
    }
}
