/*
 * Shows a result screen with the baby image taken from like_parent.babyBitmap and a random
 * mother/father likeness split that always adds up to 100, displayed in two seek bars the user
 * cannot move. The screen content and the share and download buttons stay locked until Advertise
 * reports a purchase. onResume checks this again each time, so coming back from the payment
 * screen, which the lock overlay opens, can unlock them. Share and download both capture `layout`
 * as a JPEG in DCIM; download then shows a toast, and share opens a chooser.
 */
package com.nt.futurebaby;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.Random;

public class likeparent_result extends AppCompatActivity {
    Bitmap babyBitmap = null;
    ConstraintLayout layout, lock;
    CircularImageView babyImageView;
    SeekBar dadSeekBar, momSeekBar;
    TextView dadPercent, momPercent;
    Random motherRandom;
    /**
     * Inclusive bounds of the mother's percentage; the father gets the remainder, so his value
     * falls between 10 and 70.
     */
    int max = 90;
    int min = 30;
    int fNumber, mNumber;
    FloatingActionButton share, download;
    ImageView home;

    RelativeLayout wholeParent;
    RelativeLayout layout_bannerContainer_lpr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likeparent_result);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.like_parent_status, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.like_parent_status));
        }

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        initial();

        home.setOnClickListener(view -> finish());

        share.setOnClickListener(view -> takeSSAndSaveShare(1));

        download.setOnClickListener(view -> takeSSAndSaveShare(0));

        // Consuming every touch keeps both seek bars display-only; their progress is set once in
        // initial().
        momSeekBar.setOnTouchListener((view, motionEvent) -> true);

        dadSeekBar.setOnTouchListener((view, motionEvent) -> true);

        // Opens the purchase screen; whether the lock is lifted is decided again in onResume when
        // this activity returns.
        lock.setOnClickListener(view -> {
            Intent intent = new Intent(likeparent_result.this, payment.class);
            startActivity(intent);
        });
    }

    /**
     * task 0 saves and shows a toast, task 1 saves and opens a share chooser, and any other value
     * only saves; the capture of `layout` runs 500 ms after the call.
     */
    private void takeSSAndSaveShare(int task) {
        new Handler().postDelayed(() -> new ViewScreenshot().take(layout, likeparent_result.this, new ViewScreenshot.PostTake() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                OutputStream fos;
                Uri uri;
                // The millisecond timestamp gives each saved file a different name, so repeated
                // saves do not reuse a name.
                String timeStamp = System.currentTimeMillis() + "";
                try {
                    String imageTitle = "future_baby" + timeStamp + ".jpg";
                    //for api 29 and above
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentResolver resolver = getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageTitle);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                        // insert returns null when the MediaStore row cannot be created;
                        // requireNonNull turns that into an exception caught below, so nothing is
                        // written.
                        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        Objects.requireNonNull(uri);
                        fos = resolver.openOutputStream(uri);
                    } else {
                        //below api 29
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + imageTitle);
                        uri = Uri.fromFile(file);
                        fos = new FileOutputStream(file);
                    }

                    // Quality 100 means the least JPEG compression; the stream is closed right
                    // after, whichever branch opened it.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    Objects.requireNonNull(fos).close();

                    if (task == 0) {
                        Toast.makeText(likeparent_result.this, "Image saved successfully", Toast.LENGTH_SHORT).show();
                    } else if (task == 1) {
                        if (uri != null) {
                            //sharing
                            Intent sharingInt = new Intent(Intent.ACTION_SEND);
                            sharingInt.setType("image/jpeg");
                            sharingInt.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(sharingInt, "Share Image"));
                        }
                    }
                    // Runs for save and share alike and asks the media scanner to index the new
                    // image, using either the content Uri or the file Uri.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                } catch (Exception e) {
                    // Any failure here, such as a null Uri or an I/O error, ends in this toast
                    // with the exception text; nothing is rethrown.
                    Toast.makeText(likeparent_result.this, "Image processing Failed with error " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // A failed capture is only logged, so the user gets no message.
                Log.d("TAG", "onFailure: failed..." + errorCode);
            }
        }), 500);
    }

    private void initial() {
        home = findViewById(R.id.back_likeparent_result);
        share = findViewById(R.id.shareImage_lp_result);
        download = findViewById(R.id.downloadImage_lp_result);
        babyImageView = findViewById(R.id.babyimage_likep_result);
        dadPercent = findViewById(R.id.father_percentage_textview);
        momPercent = findViewById(R.id.mother_percentage_textview);
        dadSeekBar = findViewById(R.id.father_percentage_seekbar);
        momSeekBar = findViewById(R.id.mother_percentage_seekbar);
        layout = findViewById(R.id.constarintLayout_likeParent_result);
        lock = findViewById(R.id.lockLayoutLPR);
        wholeParent = findViewById(R.id.relativeLayout);
        motherRandom = new Random();

        // nextInt(61) yields 0 to 60, so mNumber falls between 30 and 90; for example, a draw of
        // 25 gives mNumber 55 and fNumber 45.
        mNumber = motherRandom.nextInt((max - min) + 1) + min;
        fNumber = 100 - mNumber; //we want sum of 100

        // A null bitmap leaves whatever image the layout gives babyImageView.
        setImageinBaby(like_parent.babyBitmap);

        dadPercent.setText(fNumber + "%");
        momPercent.setText(mNumber + "%");
        dadSeekBar.setProgress(fNumber);
        momSeekBar.setProgress(mNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate has attached the click listeners, which make the buttons
        // clickable, so the gating here has the final say on whether they respond.
        if (Advertise.isPurchased(getApplicationContext())) {
            lock.setVisibility(View.GONE);
            wholeParent.setVisibility(View.VISIBLE);
            share.setClickable(true);
            download.setClickable(true);
        } else {
            lock.setVisibility(View.VISIBLE);
            wholeParent.setVisibility(View.INVISIBLE);
            share.setClickable(false);
            download.setClickable(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setImageinBaby(Bitmap bitmap) {
        if (bitmap != null)
            babyImageView.setImageBitmap(bitmap);
    }

    private void showAdvertisement() {
        if (Advertise.isPurchased(likeparent_result.this))
            return;

        Advertise.loadAdvertisement(likeparent_result.this);
    }

    /**
     * Tries the Play Store app first and falls back to the store's web page when no activity can
     * handle the market link.
     */
    private void RateUs() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Walks the tree depth-first, detaching background drawables from their views and then
     * removing each group's children after they have been visited.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    protected void onDestroy() {
        // The view tree is released before the superclass tears down the activity.
        unbindDrawables(layout);
        super.onDestroy();
    }
}
