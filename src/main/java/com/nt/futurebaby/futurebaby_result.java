/*
 * Shows the predicted child image for two parent photos and lets the user switch the child's
 * gender and age, save the screen to the gallery, or share it. initialize reads the parent IDs and
 * option strings from the launching intent, draws the parent bitmaps held by babyfuture and
 * requests the first image. Every option tap then goes through startLoader, the icon update in
 * handleGenderImages and getBabyImageAndShow. Images already fetched are looked up by a key of the
 * current options in the shared map babyfuture.savedDownloadedImages, so repeated choices skip the
 * network. Boy, young and old are gated by Advertise.isPurchased, and a Firebase Performance trace
 * and Analytics events record whether each generation succeeds.
 */
package com.nt.futurebaby;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class futurebaby_result extends AppCompatActivity  {
    /**
     * Root layout of the screen: it is both the view captured for save and share and the tree
     * whose drawables are released in onDestroy.
     */
    ConstraintLayout layout;
    ImageView Home_Button;
    CircularImageView babyResult, manImage, womanImage;
    FloatingActionButton shareImage, downloadImage, download1;
    /**
     * Parent identifiers taken from the intent and posted to the server as the father and mother
     * IDs on every fetch.
     */
    String dadID, momID;
    String TAG = "FUTURE_BABY_RESULT_TAG";
    /**
     * A single trace named babygenerated; each request path starts it, and each outcome puts a
     * success or fail attribute on it and stops it.
     */
    Trace trace;
    /**
     * Progress dialog, replaced by a new instance on every startLoader call.
     */
    loader mLoader;
    FirebaseAnalytics analytics;
    /**
     * selectedGender is 0 for boy and 1 for girl; selectedAge is 0 for baby, 1 for young and 2 for
     * old. Both feed the cache key and decide which icons handleGenderImages highlights.
     */
    int selectedGender, selectedAge;
    TextView youngTV, oldTV, girlTV, boyTV, babyTV;
    /**
     * The lock icons sit over the paid options and are hidden in onResume once a purchase is
     * recorded.
     */
    ImageView girl, boy, lockGender, baby, young, lockYoung, old, lockOld;
    RelativeLayout layout_bannerContainer_fbr;
    /**
     * Option strings sent as form fields; genderValue and ageValue are replaced by
     * ConstantsProject values as the user taps, while smileValue keeps the value read from the
     * intent.
     */
    String genderValue, ageValue, smileValue;

    /**
     * Created at the end of initialize, which must run before ShowRatingDialog reads it.
     */
    ReviewManager reviewManager;

    int babySelectionID;

    int[] blackBaby = {
            R.drawable.black_1, R.drawable.black_2, R.drawable.black_3, R.drawable.black_4, R.drawable.black_5, R.drawable.black_6, R.drawable.black_7,
            R.drawable.black_8, R.drawable.black_9, R.drawable.black_10, R.drawable.black_11, R.drawable.black_12, R.drawable.black_13, R.drawable.black_15,
            R.drawable.black_16, R.drawable.black_17, R.drawable.black_18, R.drawable.black_19, R.drawable.black_21, R.drawable.black_22, R.drawable.black_23
    };

    int[] brownBaby = {
            R.drawable.brown1, R.drawable.brown2, R.drawable.brown3, R.drawable.brown4, R.drawable.brown5, R.drawable.brown6, R.drawable.brown7,
            R.drawable.brown8, R.drawable.brown9, R.drawable.brown10, R.drawable.brown11, R.drawable.brown12, R.drawable.brown13, R.drawable.brown14,
            R.drawable.brown15, R.drawable.brown16, R.drawable.brown17, R.drawable.brown18, R.drawable.brown19, R.drawable.brown21, R.drawable.brown20,
            R.drawable.brown22, R.drawable.brown23
    };

    int[] YellowBaby = {
            R.drawable.yellow1, R.drawable.yellow3, R.drawable.yellow4, R.drawable.yellow5, R.drawable.yellow6, R.drawable.yellow7, R.drawable.yellow8,
            R.drawable.yellow9, R.drawable.yellow10, R.drawable.yellow11, R.drawable.yellow12, R.drawable.yellow13, R.drawable.yellow14, R.drawable.yellow15,
            R.drawable.yellow16, R.drawable.yellow17, R.drawable.yellow18, R.drawable.yellow19, R.drawable.yellow21, R.drawable.yellow20, R.drawable.yellow22,
            R.drawable.yellow23
    };
    int[] whiteBaby = {
            R.drawable.white1, R.drawable.white2, R.drawable.white3, R.drawable.white4, R.drawable.white5, R.drawable.white6, R.drawable.white7,
            R.drawable.white8, R.drawable.white9, R.drawable.white10, R.drawable.white11, R.drawable.white12, R.drawable.white13, R.drawable.white14,
            R.drawable.white15, R.drawable.white16, R.drawable.white17, R.drawable.white18, R.drawable.white19, R.drawable.white20, R.drawable.white21,
            R.drawable.white22, R.drawable.white23
    };
    Bitmap bitmap = null, bitmap1 = null;

    byte[] bytesArray_man;
    byte[] bytesArray_woman;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_futurebaby_result);

        // The themed getColor overload exists from API 23; API 21 and 22 use the older form, and
        // below 21 the status bar colour is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.baby_pred_status, this.getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.baby_pred_status));
        }

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // initialize must come first because it creates reviewManager, which ShowRatingDialog
        // uses.
        initialize();
        ShowRatingDialog();

        Home_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The argument selects the follow-up: 0 only saves and shows a toast, 1 saves and
                // then opens a share chooser for the saved file.
                takeSSAndSaveShare(0);
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeSSAndSaveShare(1);
            }
        });

    }

    /**
     * Captures layout as a bitmap 500 ms after the tap, writes it as a JPEG named future_baby plus
     * the current millisecond time into DCIM, then confirms or shares it depending on task. Any
     * exception while saving ends in an error toast, while a failed capture is only logged.
     */
    private void takeSSAndSaveShare(int task) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new ViewScreenshot().take(layout, futurebaby_result.this, new ViewScreenshot.PostTake() {
                    @Override
                    public void onSuccess(@NonNull Bitmap bitmap) {
                        String imgSaved = "future_baby" + System.currentTimeMillis() + ".jpg";

                        Uri uri;

                        try {

                            OutputStream fos;
                            // From Android 10 the image is written through MediaStore with a DCIM
                            // relative path, so no direct path to shared storage is needed; the
                            // content Uri of the inserted row is what gets shared.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ContentResolver resolver = getContentResolver();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imgSaved);
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                // If insert returns null, requireNonNull throws and the catch
                                // shows the failure toast instead of writing anything.
                                fos = resolver.openOutputStream(Objects.requireNonNull(uri));
                            } else {
                                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + imgSaved;
                                File file = new File(imagesDir);
                                uri = Uri.fromFile(file);

                                fos = new FileOutputStream(file);
                            }
                            // Quality 100 is the highest JPEG setting; the stream is closed right
                            // after so the file is complete before it is shared or scanned.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            Objects.requireNonNull(fos).close();


                            // A task value other than 0 or 1 still saves the image, but shows no
                            // toast and no chooser.
                            if (task == 0) {
                                Toast.makeText(futurebaby_result.this, "Image saved successfully", Toast.LENGTH_SHORT).show();
                            } else if (task == 1) {

                                if (uri != null) {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("image/jpeg");
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(intent, "Share Image"));
                                }

                            }

                            // The scan broadcast is sent for both tasks so the new picture appears
                            // in gallery apps.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                        } catch (Exception e) {
                            Toast.makeText(futurebaby_result.this, "Image processing Failed with error " + e.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int pError) {
                        Log.d("TAG", "onFailure: failed..." + pError);
                    }
                });


            }
        }, 500);

    }


    // setOnClickListener for gender and age options
    public void genderAgeClickListener() {

        // Girl and baby are free choices; boy, young and old first check Advertise.isPurchased and
        // show premiumDialog when it returns false, leaving the current selection and image as
        // they were. Each accepted tap shows the loader, stores the new option, refreshes the
        // icons, starts the trace and fetches with all current options.
        girlTV.setOnClickListener(view -> {

            startLoader();

            // The gender row is set here directly because handleGenderImages only redraws the age
            // row.
            girlTV.setBackground(getDrawable(R.drawable.result_option_selected));
            girl.setImageResource(R.drawable.girl_selected);

            boyTV.setBackground(null);
            boy.setImageResource(R.drawable.boy_deselected);

            selectedGender = 1;
            genderValue = ConstantsProject.GENDER_VALUE_GIRL;

            // The age icons have separate girl and boy artwork, so they are redrawn after a gender
            // change even though the age stays the same.
            handleGenderImages();

            trace.start();
            getBabyImageAndShow(
                    dadID, momID,
                    genderValue, ageValue,
                    smileValue, selectedGender, selectedAge
            );
        });

        boyTV.setOnClickListener(view -> {

            if (Advertise.isPurchased(this)) {
                startLoader();

                girlTV.setBackground(null);
                girl.setImageResource(R.drawable.girl_deselected);

                boyTV.setBackground(getDrawable(R.drawable.result_option_selected));
                boy.setImageResource(R.drawable.boy_selected);

                selectedGender = 0;
                genderValue = ConstantsProject.GENDER_VALUE_BOY;

                handleGenderImages();

                trace.start();
                getBabyImageAndShow(
                        dadID, momID,
                        genderValue, ageValue,
                        smileValue, selectedGender, selectedAge
                );
            } else {
                premiumDialog();
            }
        });


        babyTV.setOnClickListener(view -> {

            startLoader();

            // Changing the age keeps the current gender; for example with boy chosen (0), this tap
            // requests gender 0 at age 0.
            selectedAge = 0;
            ageValue = ConstantsProject.AGE_VALUE_BABY;
            handleGenderImages();
            trace.start();
            getBabyImageAndShow(
                    dadID, momID,
                    genderValue, ageValue,
                    smileValue, selectedGender, selectedAge
            );
        });

        youngTV.setOnClickListener(view -> {

            if (Advertise.isPurchased(this)) {
                startLoader();
                selectedAge = 1;
                ageValue = ConstantsProject.AGE_VALUE_YOUNG;
                handleGenderImages();
                trace.start();

                getBabyImageAndShow(
                        dadID, momID,
                        genderValue, ageValue,
                        smileValue, selectedGender, selectedAge
                );

            } else {
                premiumDialog();
            }
        });

        oldTV.setOnClickListener(view -> {

            if (Advertise.isPurchased(this)) {

                startLoader();
                selectedAge = 2;
                ageValue = ConstantsProject.AGE_VALUE_OLD;
                handleGenderImages();

                trace.start();
                getBabyImageAndShow(
                        dadID, momID,
                        genderValue, ageValue,
                        smileValue, selectedGender, selectedAge
                );

            } else {

                premiumDialog();

            }
        });
    }


    // Handles which icon should be selected
    public void handleGenderImages() {

        // Only the age row changes: the chosen age gets the selected background and icon, and the
        // other two get no background and a deselected icon, all from the boy or girl artwork for
        // the current gender. A gender outside 0 and 1 or an age outside 0 to 2 leaves every icon
        // as it was.
        if (selectedGender == 0) { // boy

            if (selectedAge == 0) { // baby

                babyTV.setBackground(getDrawable(R.drawable.result_option_selected));
                baby.setImageResource(R.drawable.baby_selected);

                youngTV.setBackground(null);
                young.setImageResource(R.drawable.young_deselected);

                oldTV.setBackground(null);
                old.setImageResource(R.drawable.old_deselected);

            } else if (selectedAge == 1) { // young

                babyTV.setBackground(null);
                baby.setImageResource(R.drawable.baby_deselected);

                youngTV.setBackground(getDrawable(R.drawable.result_option_selected));
                young.setImageResource(R.drawable.young_selected);

                oldTV.setBackground(null);
                old.setImageResource(R.drawable.old_deselected);

            } else if (selectedAge == 2) { // old

                babyTV.setBackground(null);
                baby.setImageResource(R.drawable.baby_deselected);

                youngTV.setBackground(null);
                young.setImageResource(R.drawable.young_deselected);

                oldTV.setBackground(getDrawable(R.drawable.result_option_selected));
                old.setImageResource(R.drawable.old_selected);

            }

        } else if (selectedGender == 1) {

            if (selectedAge == 0) { // baby

                babyTV.setBackground(getDrawable(R.drawable.result_option_selected));
                baby.setImageResource(R.drawable.baby_girl_selected);

                youngTV.setBackground(null);
                young.setImageResource(R.drawable.young_girl_deselected);

                oldTV.setBackground(null);
                old.setImageResource(R.drawable.old_girl_deselected);

            } else if (selectedAge == 1) { // young

                babyTV.setBackground(null);
                baby.setImageResource(R.drawable.baby_girl_deselected);

                youngTV.setBackground(getDrawable(R.drawable.result_option_selected));
                young.setImageResource(R.drawable.young_girl_selected);

                oldTV.setBackground(null);
                old.setImageResource(R.drawable.old_girl_deselected);

            } else if (selectedAge == 2) {    // old

                babyTV.setBackground(null);
                baby.setImageResource(R.drawable.baby_girl_deselected);

                youngTV.setBackground(null);
                young.setImageResource(R.drawable.young_girl_deselected);

                oldTV.setBackground(getDrawable(R.drawable.result_option_selected));
                old.setImageResource(R.drawable.old_girl_selected);

            }

        }

    }


    /**
     * Binds the views, sets up analytics and the trace, reads the intent, requests the first image
     * and registers the option listeners; it also creates reviewManager, which onCreate needs
     * before ShowRatingDialog.
     */
    private void initialize() {

        Home_Button = findViewById(R.id.home_fb_button);

        babyResult = findViewById(R.id.result_baby_ImageView);

        manImage = findViewById(R.id.result_man_ImageView);

        womanImage = findViewById(R.id.result_woman_ImageView);

        shareImage = findViewById(R.id.shareImage_fb_result);
        downloadImage = findViewById(R.id.downloadImage_fb_result);
        layout = findViewById(R.id.constarintLayout_futurebaby_result);

        babySelectionID = getIntent().getIntExtra("babySelectionID", 0);


        /* Toggle buttons for gender and age */
        girlTV = findViewById(R.id.girlTextFBR);
        boyTV = findViewById(R.id.boyTextFBR);
        babyTV = findViewById(R.id.babyTextFBR);
        youngTV = findViewById(R.id.youngTextFBR);
        oldTV = findViewById(R.id.oldTextFBR);

        /* images for toggle buttons */
        girl = findViewById(R.id.girlImgFBR);
        boy = findViewById(R.id.boyImgFBR);
        lockGender = findViewById(R.id.lockGenderFBR);
        baby = findViewById(R.id.babyImgFBR);
        young = findViewById(R.id.youngImgFBR);
        lockYoung = findViewById(R.id.lockYoungFBR);
        old = findViewById(R.id.oldImgFBR);
        lockOld = findViewById(R.id.lockOldFBR);

        analytics = FirebaseAnalytics.getInstance(this);
        trace = FirebasePerformance.getInstance().newTrace("babygenerated");

        /* Set selected parents images */
        setImages();

        // The launching intent supplies the first option strings and the parent IDs; an extra that
        // was never put comes back as null.
        genderValue = getIntent().getStringExtra(ConstantsProject.GENDER_VALUE_KEY);
        ageValue = getIntent().getStringExtra(ConstantsProject.AGE_VALUE_KEY);
        smileValue = getIntent().getStringExtra(ConstantsProject.SMILE_VALUE_KEY);
        dadID = getIntent().getStringExtra(ConstantsProject.DAD_ID);
        momID = getIntent().getStringExtra(ConstantsProject.MOM_ID);

        // Starting indices for the first cache key; later age taps keep this gender until a gender
        // option is tapped.
        selectedAge = 0;
        selectedGender = 1; // 0 is for boy, 1 is for girl

        // The first fetch runs only when both parent IDs are non-empty; otherwise the screen shows
        // just the parents until an option is tapped.
        if (!momID.equals("") && !dadID.equals("")) {
            startLoader();
            trace.start();
            getBabyImageAndShow(
                    dadID, momID,
                    genderValue, ageValue,
                    smileValue, selectedGender, selectedAge
            );
        }

        genderAgeClickListener();

        reviewManager = ReviewManagerFactory.create(this);

    }

    // Set Parent images selected by the user
    public void setImages() {

        // The parent bitmaps are drawn only when babyfuture holds dad, mom and baby; if any of
        // them is null, both parent views keep their layout contents.
        if (babyfuture.dad != null && babyfuture.mom != null && babyfuture.baby != null) {

            manImage.setImageBitmap(babyfuture.dad);
            womanImage.setImageBitmap(babyfuture.mom);

        }

    }

    // Get baby image from the server and load it in the activity
    public void getBabyImageAndShow(String dadID, String momID, String genderValue, String ageValue, String smileValue, int selectedGender, int selectedAge) {

        // The cache key joins the gender index, gender string, age index and smile string; for
        // example girl (1) at young (1) gives "1" + genderValue + "1" + smileValue. ageValue is
        // not part of the key; the age index stands for it.
        String saved = selectedGender + genderValue + selectedAge + smileValue;
        // On a hit the stored image address is reused: the loader is hidden and the trace stopped
        // at once, and Glide loads the address with no server request.
        if (babyfuture.savedDownloadedImages.containsKey(saved)) {
            dismissLoader();

            trace.putAttribute("babygenerated", "success");
            trace.stop();

            Log.d(TAG, "getBabyImageFromServer: saved: " + babyfuture.savedDownloadedImages.get(saved));

            // Glide decodes the address into a plain bitmap target that sets babyResult;
            // onLoadCleared has nothing to release because the bitmap has been handed to the view.
            Glide.with(this).asBitmap()
                    .load(babyfuture.savedDownloadedImages.get(saved))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            babyResult.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            Log.d(TAG, "getBabyImageFromServer: downloading from server...");
            // 120 s call, connect and read timeouts give the server time to generate the image.
            // When a limit passes, onFailure runs.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .callTimeout(120, TimeUnit.SECONDS)
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            RequestBody body = new FormBody.Builder()
                    .add(ConstantsProject.FATHER_ID_KEY, dadID)
                    .add(ConstantsProject.MOTHER_ID_KEY, momID)
                    .add(ConstantsProject.SHOULD_MODIFY_FACE_KEY, ConstantsProject.SHOULD_MODIFY_FACE_VALUE)
                    .add(ConstantsProject.GENDER_VALUE_KEY, genderValue)
                    .add(ConstantsProject.AGE_VALUE_KEY, ageValue)
                    .add(ConstantsProject.SMILE_VALUE_KEY, smileValue)
                    .build();

            Request request = new Request.Builder().url(ConstantsProject.api_submit).post(body).build();
            // FirebasePerfOkHttpClient.enqueue runs the call asynchronously and records it as a
            // network request in Firebase Performance. Both callbacks arrive on an OkHttp worker
            // thread, which is why toasts and finish are posted through runOnUiThread.
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {

                    dismissLoader();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("status", "fail");
                            analytics.logEvent("babygenerated", bundle);

                            trace.putAttribute("babygenerated", "fail");
                            trace.stop();

                            Toast.makeText(futurebaby_result.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 300);
                        }
                    });

                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    try {
                        // The reply is read as a JSON object whose result field holds the image
                        // address and whose status field reports the outcome; a missing field or a
                        // non-JSON body throws JSONException and takes the failure branch at the
                        // end.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        String imgSrc = jsonObject.getString("result");
                        String status = jsonObject.getString("status");

                        if (status.equals("success")) {

                            Bundle bundle = new Bundle();
                            bundle.putString("status", "success");
                            analytics.logEvent("babygenerated", bundle);

                            trace.putAttribute("babygenerated", "success");
                            trace.stop();

                            Log.d(TAG, "onResponse: saved: " + saved);

                            // The address is cached before the image loads, so a later tap with
                            // the same options takes the cached branch even while this load is
                            // still running.
                            babyfuture.savedDownloadedImages.put(saved, imgSrc);

                            // dismissLoader runs only once Glide reports ready, cleared or failed,
                            // so the loader stays up while the image itself downloads.
                            Glide.with(futurebaby_result.this).asBitmap()
                                    .load(imgSrc)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            babyResult.setImageBitmap(resource);
                                            Log.d(TAG, "onResourceReady: resource: " + resource);

                                            dismissLoader();

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            });

                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                            dismissLoader();

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            });

                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);

                                            dismissLoader();

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(futurebaby_result.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finish();
                                                        }
                                                    }, 300);
                                                }
                                            });

                                        }
                                    });
                        } else {
                            // Any status other than "success" counts as a failure, with the same
                            // event, trace attribute, toast and delayed finish as a network error.
                            dismissLoader();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("status", "fail");


                                    analytics.logEvent("babygenerated", bundle);

                                    trace.putAttribute("babygenerated", "fail");
                                    trace.stop();
                                    Toast.makeText(futurebaby_result.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 300);
                                }
                            });

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissLoader();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("status", "fail");
                                analytics.logEvent("babygenerated", bundle);

                                trace.putAttribute("babygenerated", "fail");
                                trace.stop();
                                Toast.makeText(futurebaby_result.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 300);
                            }
                        });
                    }
                }
            });
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        if (Advertise.isPurchased(this)) {
            lockOld.setVisibility(View.GONE);
            lockYoung.setVisibility(View.GONE);
            lockGender.setVisibility(View.GONE);
        }

    }

    //This would be called every time another
    //Acticity comes in front of the current activity
    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * The dialog cannot be dismissed without a button: Ok opens the payment activity, and Not Now
     * only closes the dialog and keeps the current option.
     */
    public void premiumDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Future Baby")
                .setMessage("This is the premium feature. Please unlock to access.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent(futurebaby_result.this, payment.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Each call builds, shows and stores a new loader, so dismissLoader acts on the most recent
     * one. It is non-cancelable so the back key cannot hide it while a request runs, and its
     * window background is transparent so only the loader's own content shows.
     */
    private void startLoader() {
        mLoader = new loader(this);
        mLoader.setCancelable(false);
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoader.show();
    }

    /**
     * Does nothing when no loader has been created or the current one is already hidden, so the
     * several success and failure paths can all call it.
     */
    private void dismissLoader() {
        if (mLoader != null) {
            if (mLoader.isShowing()) {
                mLoader.dismiss();
            }
        }
    }


    /**
     * When either rating flag kept by splash is set, the review flow is skipped and an
     * advertisement is loaded for users without a purchase. Otherwise the Play in-app review flow
     * is requested and launched, and the future-baby flag is set when the flow completes. The
     * completion does not reveal whether a review was left, so the flag stops further prompts
     * either way.
     */
    private void ShowRatingDialog() {

        if (splash.isAppRated(this) || splash.isFutureBabyRated(this)) {
            if (!Advertise.isPurchased(this))
                Advertise.loadAdvertisement(this);

            return;
        }

        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // If the request fails, nothing is launched and neither flag changes, so the next
            // visit to this screen tries again.
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(futurebaby_result.this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    Log.d(TAG, "ShowRatingDialog: <-- Flow Completed --> " + task1.getResult());

                    splash.setFutureBabyRated(futurebaby_result.this, true);

                });
            }
        });


    }


    private void RateUs() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drawables of the whole layout tree once the activity is destroyed.
        unbindDrawables(layout);
    }


    /**
     * Clears each background's callback so the drawable no longer refers to its view, recursing
     * through the children before removing them. AdapterView subclasses are not emptied because
     * their removeAllViews throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            ((ViewGroup) view).removeAllViews();
        }
    }


}
