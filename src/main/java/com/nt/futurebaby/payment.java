/*
 * Shows the purchase screen: a card slider of three drawables, a price label and a purchase
 * button. The price comes from settings.purchasePriceFromSku. If it is still empty on resume,
 * IAPCheck is started, and this activity, as the callback, fills in the label once the check ends.
 * Outside test mode the button hands off to IAPCheck's purchase flow. In test mode it marks the
 * app as purchased directly and closes, so the result screen unlocks on return.
 */
package com.nt.futurebaby;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.islamkhsh.CardSliderViewPager;

import java.util.ArrayList;

public class payment extends AppCompatActivity implements IAPCheck.IAPCheckCallback {

    Button purchaseButton;
    ImageView cancel;
    static Activity pnt;
    private static final String SKU = "com.nt.futurebaby.removeads";
    CardSliderViewPager viewPager;
    PurchaseAdapter adapter;
    TextView priceTV, postPriceTV;
    ArrayList<PurchaseModel> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // Stores this instance in a static field that other code can reach while the screen is
        // open.
        pnt = this;
        purchaseButton = findViewById(R.id.purchaseButton);
        cancel = findViewById(R.id.cancel_payment);
        priceTV = findViewById(R.id.priceText);
        postPriceTV = findViewById(R.id.priceTextPost);
        viewPager = findViewById(R.id.sliderPurchase);

        list = new ArrayList<>();
        list.add(new PurchaseModel(R.drawable.gif1));
        list.add(new PurchaseModel(R.drawable.gif2));
        list.add(new PurchaseModel(R.drawable.gif3));

        adapter = new PurchaseAdapter(list, getApplicationContext());
        viewPager.setAdapter(adapter);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Test mode skips the billing flow altogether and records the purchase straight
                // into Advertise.
                if (!Advertise.isTestModeOn) {
                    IAPCheck.handlePurchaseEvent(payment.this, true);
                } else {
                    Advertise.setPurchased(payment.this, true);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // A price cached by an earlier check is shown at once; only an empty value starts a new
        // check, which reports back through onIAPCheckEnd.
        if (!settings.purchasePriceFromSku.equals("")) {
            priceTV.setText(settings.purchasePriceFromSku);
        } else {
            IAPCheck.startIAPCheck(this);
        }
        super.onResume();
    }

    @Override
    public void onIAPCheckEnd() {
        // runOnUiThread ensures the views below are touched on the main thread, whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the cached price one second after the check ends; if it is still empty,
                // the label shows a failure text and the secondary price line is hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!settings.purchasePriceFromSku.equals("")) {
                            priceTV.setText(settings.purchasePriceFromSku);
                        } else {
                            priceTV.setText("Failed To Fetch Price");
                            postPriceTV.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }
        });
    }
}
