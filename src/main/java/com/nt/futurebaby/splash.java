/*
 * Shows the splash layout and, on each resume, starts an IAP check; when IAPCheck calls back, it
 * opens MainActivity and finishes itself. Its static helpers store and read "app rated" and
 * "future baby rated" flags in the "futureBaby" private preferences, and reads return false when a
 * flag was never written. Each helper reassigns the shared static preferences and editor fields
 * before use.
 */
package com.nt.futurebaby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class splash extends AppCompatActivity implements IAPCheck.IAPCheckCallback {
    private static final String TAG = "splash";
    static int lastposition;
    static boolean isFutureBabyRated;
    static boolean isLikeParentRated;
    static boolean isBabyNameRated;
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    static boolean isClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IAPCheck.startIAPCheck(this);
    }

    @Override
    public void onIAPCheckEnd() {
        // runOnUiThread makes the navigation run on the main thread whichever thread delivers the
        // callback.
        runOnUiThread(() -> moveToMainActivity());
    }

    private void moveToMainActivity() {
        Intent intent = new Intent(splash.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    public static void setAppRated(Context context, boolean value) {
        sharedPreferences = context.getSharedPreferences("futureBaby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // apply() writes asynchronously, so a read right after sees the new value in memory while
        // the disk write may still be pending.
        editor.putBoolean("isAppRated", value);
        editor.apply();
    }

    public static void setFutureBabyRated(Context context, boolean value) {
        sharedPreferences = context.getSharedPreferences("futureBaby", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean("isFutureBabyRated", value);
        editor.apply();
    }

    public static boolean isFutureBabyRated(Context context) {
        sharedPreferences = context.getSharedPreferences("futureBaby", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isFutureBabyRated", false);
    }

    public static boolean isAppRated(Context context) {
        sharedPreferences = context.getSharedPreferences("futureBaby", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isAppRated", false);
    }
}
