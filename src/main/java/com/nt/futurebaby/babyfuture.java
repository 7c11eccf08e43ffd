/*
 * Lets the user supply two face photos, one per slot, and turns them into a generated baby image
 * through two server calls. A captured or picked square image is loaded with Glide and checked by
 * the face detector; a single face is cropped around and uploaded to the align endpoint, whose
 * returned ID is stored with the bitmap for that slot. Once both slots hold an ID, a second
 * request sends both IDs with fixed gender, age and smile values, and the returned image URL is
 * loaded before the result screen opens. A blocking loader, click toggling, Lottie animations and
 * Firebase events and traces follow each step, while static fields carry the photos and IDs.
 */
package com.nt.futurebaby;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.drjacky.imagepicker.ImagePicker;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects the two parent photos. The "me" slot feeds the dad bitmap and ID, and the
 * "mypartner" slot feeds the mom bitmap and ID.
 */
public class babyfuture extends AppCompatActivity {

    private static final String TAG = "babyfuture";
    /**
     * ID from the most recent align response. moveToSetImage copies it into dadID or momID, so it
     * must be read before another upload finishes.
     */
    static String responseIdString;
    /**
     * These are static, so they outlive any one instance of this screen; initial() resets the two
     * IDs to "" on every onCreate. An empty string means that slot has no server ID yet.
     */
    static String momID, dadID, ageValue, smileValue = "", genderValue;
    /**
     * Static bitmaps for the two cropped faces and the downloaded baby image; baby is set only
     * after Glide delivers the result image.
     */
    static Bitmap dad, mom, baby;
    public static Uri manUri;
    public static Uri womanUri;
    /**
     * Maps a key built from gender, age and smile settings to the URL the server returned for it.
     * It is cleared on each onCreate.
     */
    static HashMap<String, String> savedDownloadedImages = new HashMap<>();
    /**
     * Only the most recently created loader is kept, so dismissLoader can close only that one.
     */
    loader mLoader;
    CircularImageView whiteBabySelection;
    CircularImageView yellowBabySelection;
    CircularImageView brownBabySelection;
    CircularImageView blackBabySelection;
    Uri dest_photo_uri;
    private Bitmap bitmap;
    Uri photouri;
    Button checkResult;

    CircularImageView mePhoto, myPartnerPhoto;
    ImageView me, mypartner, home;
    AlertDialog dialog;
    AlphaAnimation alphaAnimation;
    RelativeLayout rel1, rel;
    ConstraintLayout layout;
    int viewPixel;

    // firebase analytics
    FirebaseAnalytics analytics;

    //Firebase performance
    Trace trace_align;
    Trace trace_babygenerated;
    List<PointF> facePoints;
    List<PointF> fpFinal = new ArrayList<>();
    float dimenDp;
    LottieAnimationView animationViewMe,animationViewMyPartner;
    FrameLayout frameLayoutMe, frameLayoutMyPartner;
    RelativeLayout layout_bannerContainer_fb;

    /**
     * Single launcher shared by camera and gallery picks; its callback drives the whole per-photo
     * flow.
     */
    ActivityResultLauncher<Intent> cameraGalleryResultLauncher;

    final int CAMERA_REQUEST = 1100;
    final int GALLERY_REQUEST = 2200;

    /**
     * Slot the next picked image belongs to. It is compared by identity with me and mypartner in
     * moveToSetImage, and any other value leaves both slots untouched.
     */
    ImageView currentImageView = null;

    int babySelectionID = 0;

    /**
     * Only these MIME types are offered when picking from the gallery.
     */
    String[] mimeType = new String[]{"image/jpg", "image/jpeg", "image/heic", "image/png"};
    /**
     * Created in onCreate and released in onDestroy; getFaceCount uses it for every picked image.
     */
    FaceDetector detector = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_babyfuture);

        // initial() must run first, because the listeners set below use the views it looks up.
        initial();
      // Tracking is off because each photo is checked as a separate still frame. Accurate mode and
      // all landmarks favour detection quality over speed.
      detector = new FaceDetector.Builder(this)
                .setTrackingEnabled(false)
               .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .build();

        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why the launcher is registered here in onCreate and not when a pick begins.
        resultLauncher();

        savedDownloadedImages.clear();
        // show() on the chooser returns at once and the pick result arrives later through
        // callbacks, so currentImageView is already set when the result is handled even though it
        // is assigned after the dialog opens.
        me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiveOptionToSelect();
                currentImageView = (ImageView) v;
            }
        });
        mypartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiveOptionToSelect();
                currentImageView = (ImageView) v;
            }
        });
        // Tapping a photo that is already shown selects the same slot as its placeholder, so a new
        // pick replaces that parent's image and ID.
        mePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiveOptionToSelect();
                currentImageView = me;
            }
        });
        myPartnerPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiveOptionToSelect();
                currentImageView = mypartner;
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // An empty VmPolicy turns off every VM-level StrictMode detection for the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }


    /**
     * Colours the status bar, binds the views and Firebase objects, and clears the static parent
     * state left by an earlier visit.
     */
    private void initial() {
        // Resources.getColor with a theme argument exists only from API 23, so the older
        // single-argument form is used on 21 and 22; below 21 the status bar keeps its default
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.baby_pred_status, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.baby_pred_status));
        }

        layout = findViewById(R.id.babyFutureLayout);
        me = findViewById(R.id.babyfuture_Me_IV);
        mypartner = findViewById(R.id.babyfuture_MyPartner_IV);
        mePhoto = findViewById(R.id.babyfuture_Me);
        myPartnerPhoto = findViewById(R.id.babyfuture_MyPartner);
        home = findViewById(R.id.home_fb_button);

        // Static fields survive a finished activity, so both parents and the baby are cleared here
        // so that an earlier session cannot fill a slot.
        baby = dad = mom = null;
        dadID = momID = "";

        analytics = FirebaseAnalytics.getInstance(this);
        // Traces are created once per activity. trace_align is started before each face check and
        // stopped on every outcome of that check.
        trace_align = FirebasePerformance.getInstance().newTrace("align");
        trace_babygenerated = FirebasePerformance.getInstance().newTrace("babygenerated");

        animationViewMe = findViewById(R.id.animation_view_fb_me);
       animationViewMyPartner = findViewById(R.id.animation_view_fb_mypartner);

       frameLayoutMe = findViewById(R.id.flo_fb);
       frameLayoutMyPartner = findViewById(R.id.flo1_fb);
    }

    /**
     * Asks for camera and storage permissions together and opens the source chooser only when all
     * of them are granted; if any is denied, nothing happens.
     */
    private void checkForPermission() {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                    GiveOptionToSelect();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continues the request without showing a rationale, so the system dialog appears
                // again.
                permissionToken.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Shows a two-item chooser; item 0 opens the camera and item 1 the gallery.
     */
    private void GiveOptionToSelect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] options = {"Camera", "Gallery"};
        builder.setTitle("Select Action");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    openCameraToCaptureImage();
                }
                if (i == 1) {
                    openGalleryToPickImage();
                }
            }
        }).show();
    }

    /**
     * The picker crops the photo to a square and limits it to 1024 by 1024 pixels before returning
     * a JPEG URI to cameraGalleryResultLauncher.
     */
    private void openCameraToCaptureImage() {
            cameraGalleryResultLauncher.launch(ImagePicker.Companion.with(this)
                    .crop().cropSquare().maxResultSize(1024, 1024, true)
                    .cameraOnly()
                    .setOutputFormat(Bitmap.CompressFormat.JPEG)
                    .createIntent());
    }

    /**
     * Same limits as the camera path, but the user can choose only gallery images of the allowed
     * MIME types.
     */
    private void openGalleryToPickImage() {

        cameraGalleryResultLauncher.launch(ImagePicker.Companion.with(this)
                .crop().cropSquare().maxResultSize(1024, 1024, true)
                .galleryOnly()
                .galleryMimeTypes(mimeType)
                .setOutputFormat(Bitmap.CompressFormat.JPEG)
                .createIntent());

    }

    /**
     * Handles each picker result: on success it decodes the URI to a bitmap and sends it to face
     * detection with the loader showing.
     */
    private void resultLauncher() {

        cameraGalleryResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),

                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {


                        // The loader starts only on RESULT_OK. A cancelled pick matches neither
                        // branch, so it leaves the screen unchanged with no loader to close.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            startLoader();
                            Intent data = result.getData();

                            if (data != null) {
                                Uri uri = data.getData();

                                // Glide decodes the URI off the main thread and calls
                                // onResourceReady on the main thread with the full bitmap.
                                Glide.with(babyfuture.this)
                                        .asBitmap()
                                        .load(uri)
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                Log.d(TAG, "onResourceReady: " + resource);

                                                        try {
                                                            // The align trace starts here. Every path in
                                                            // getFaceCount and apiCallForImage's callbacks stops
                                                            // it, except an exception, which the catch below
                                                            // handles.
                                                            trace_align.start();
                                                            getFaceCount(resource);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            trace_align.stop();
                                                            dismissLoader();
                                                        }


                                            }

                                            // Nothing keeps the bitmap after onResourceReady, so
                                            // there is nothing to release here.
                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }

                                            // A URI that cannot be decoded only closes the loader;
                                            // the user can pick again.
                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                dismissLoader();
                                            }
                                        });

                            } else {
                                dismissLoader();
                            }
                        } else if (result.getResultCode() == ImagePicker.RESULT_ERROR) {
                            // The picker returns its own error code; getError pulls its message
                            // from the result intent for the toast.
                            Log.d(TAG, "onActivityResult: " + ImagePicker.RESULT_ERROR);
                            Toast.makeText(babyfuture.this, ImagePicker.Companion.getError(result.getData()), Toast.LENGTH_SHORT).show();
                            dismissLoader();

                        }
        }
    });

    }

    /**
     * Requires a started trace_align and a showing loader. With exactly one face it crops and
     * uploads; zero or several faces log an "align" event, stop the trace, close the loader and
     * alert the user.
     */
    public void getFaceCount(Bitmap selectedImage) throws Exception {
        Frame frame = new Frame.Builder().setBitmap(selectedImage).build();
        SparseArray<Face> faces = detector.detect(frame);
        Log.d("Face", "Faces detected: " + faces.size());
        // Exactly one face is required because getCroppedBitmap crops around the first detected
        // face only.
        if (faces.size() == 1) {

            apiCallForImage(getCroppedBitmap(selectedImage, faces));
        } else if (faces.size() > 1) {

            // The bundle's status and the trace's "align" attribute use the same value, so
            // analytics and performance data can be matched.
            Bundle bundle = new Bundle();
            bundle.putString("status", "multiplefaces");
            analytics.logEvent("align", bundle);
            trace_align.putAttribute("align","multiplefaces");
            trace_align.stop();
            dismissLoader();
            alertUser("Multiple Faces Detected", "Multiple faces detected in selected area, please select area with Single Face.");
        } else {

            Bundle bundle = new Bundle();
            bundle.putString("status", "noface");
            analytics.logEvent("align", bundle);
            trace_align.putAttribute("align","noface");
            trace_align.stop();
            dismissLoader();
            alertUser("No Face Detected", "No face detected in selected area, please select area with Face.");
        }
    }

    /**
     * Writes the cropped face to a temp file and posts it as multipart form data to the align
     * endpoint; the response gives the server ID used later in the baby request. OkHttp runs the
     * callbacks on a background thread, so all UI work is posted with runOnUiThread.
     */
    public void apiCallForImage(Bitmap croppedBitmap) throws Exception {

        MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");

        // Files go in app-private storage, so no storage permission is needed for this write.
        File fileDirectory = new File(getApplicationContext().getFilesDir(), "tempImages");
        if (!fileDirectory.exists()){
            fileDirectory.mkdir();
        }

        // One fixed file name is reused, so each upload overwrites the previous temp image; both
        // branches below write a quality-100 JPEG.
        File file1 = new File(fileDirectory, "img1");

        if (file1.exists()) {
            file1.delete();
            FileOutputStream out = new FileOutputStream(file1);
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } else {
            FileOutputStream out = new FileOutputStream(file1);
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        }
        // A new client is built per call, with the call, connect and read limits each set to 120
        // seconds.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .callTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        // The multipart part name "file1" and the field "allowGlass" set to "1" are the form
        // fields this endpoint receives.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file1", "image.jpeg", RequestBody.create(MEDIA_TYPE, file1))
                .addFormDataPart("allowGlass", String.valueOf(1))
                .build();
        Request request = new Request.Builder()
                .url(ConstantsProject.api_align)
                .post(requestBody)
                .build();
        // FirebasePerfOkHttpClient.enqueue wraps the call so Firebase Performance records the
        // network request, then delivers the normal OkHttp callbacks.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request),
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The loader is closed first on both outcomes, before any result is shown.
                        dismissLoader();

                        // The toast and analytics must run on the main thread, which this callback
                        // is not on.
                        babyfuture.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("status", "fail");
                                analytics.logEvent("align", bundle);
                                trace_align.putAttribute("align","fail");
                                trace_align.stop();
                                Toast.makeText(babyfuture.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissLoader();

                        try {
                            // getString throws JSONException when "result" or "status" is missing,
                            // and the catch below turns that into the same failure toast.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // Stored before the status check, so responseIdString also changes on
                            // a non-success reply; only the success path passes it into a slot.
                            responseIdString = jsonObject.getString("result");
                            // Only status "success" fills a slot; any other value gives a toast
                            // and leaves both slots as they were.
                            if (jsonObject.getString("status").equals("success")) {
                                //updating UI through main thread
                                babyfuture.this.runOnUiThread(() -> {

                                            moveToSetImage(croppedBitmap);

                                            // firebase analytics
                                            Bundle bundle = new Bundle();
                                            bundle.putString("status", "success");
                                            analytics.logEvent("align", bundle);
                                            trace_align.putAttribute("align","success");
                                            trace_align.stop();

                                        }
                                );
                            } else {
                                Log.d(TAG, "onResponse: error: " + response.cacheResponse());
                                babyfuture.this.runOnUiThread(() -> {

                                    Bundle bundle = new Bundle();
                                    bundle.putString("status", "fail");
                                    analytics.logEvent("align", bundle);
                                    trace_align.putAttribute("align","fail");
                                    trace_align.stop();
                                    Toast.makeText(babyfuture.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                                });
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged as a failed align, the same as a
                            // non-success status.
                            e.printStackTrace();
                            babyfuture.this.runOnUiThread(() -> {

                                Bundle bundle = new Bundle();
                                bundle.putString("status", "fail");
                                analytics.logEvent("align", bundle);
                                trace_align.putAttribute("align","fail");
                                trace_align.stop();
                                Toast.makeText(babyfuture.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                });
    }

    /**
     * Expands the first face's box by half its size on each side, giving a box twice as wide and
     * tall, but only if the whole expanded box fits inside the image. The result is then scaled
     * down to at most 512 pixels on its longer side.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap, SparseArray<Face> faces) {
        // getPosition is the top-left corner of the face box in bitmap pixels.
        float faceX = faces.valueAt(0).getPosition().x;
        float faceY = faces.valueAt(0).getPosition().y;
        float faceWidth = faces.valueAt(0).getWidth();
        float faceHeight = faces.valueAt(0).getHeight();

        int baseImgResize = 512;

        // Example: a face at (300, 200) of 200 by 240 in a 1024-square image gives a box from
        // (300, 200) to (500, 440).
        RectF drawingRect = new RectF(faceX, faceY, faceX + faceWidth, faceY + faceHeight);

        Log.d(TAG, "getCroppedBitmap: " + bitmap.getWidth() + " -- " + drawingRect.width() + "--&&--" + bitmap.getHeight() + " -- " + drawingRect.height());
        // For that example the expanded edges are left 200, top 80, right 600 and bottom 560, all
        // inside 1024, so the crop proceeds. A face near any edge fails this test and the full
        // image is kept.
        if ((drawingRect.left - drawingRect.width() / 2) < 0 || (drawingRect.top - drawingRect.height()/2) < 0
                    || (drawingRect.right + drawingRect.width() / 2) > bitmap.getWidth() ||
                        (drawingRect.bottom + drawingRect.height()/2) > bitmap.getHeight()){
            // expanded face area would leave the image: keep the whole image uncropped
        }else {
            // The new left and top use the width and height before any edge changes. right and
            // bottom then use faceWidth and faceHeight, which equal the unexpanded sizes, so the
            // example becomes 400 by 480.
            drawingRect.left = drawingRect.left - drawingRect.width() / 2;
            drawingRect.top = drawingRect.top - drawingRect.height()/2;
            drawingRect.right = drawingRect.right + faceWidth / 2;
            drawingRect.bottom = drawingRect.bottom + faceHeight / 2;
            bitmap = getCropBitmapByCPU(bitmap, drawingRect);
        }

        // The example 400 by 480 crop is left as is. An uncropped 1024-square image is scaled to
        // 512 by 512.
        if (bitmap.getHeight() > baseImgResize || bitmap.getWidth() > baseImgResize) {

            bitmap = scaleToSizeKeepingAspectRatio(bitmap, baseImgResize, true);
        }

        return bitmap;
    }

    /**
     * Scales so the longer side equals maxImageSize and the other side keeps the aspect ratio,
     * rounding each to the nearest pixel.
     */
    public Bitmap scaleToSizeKeepingAspectRatio(Bitmap realImage, float maxImageSize, boolean filter) {
        // Example: 1024 by 768 with max 512 gives ratios 0.5 and about 0.667; the smaller, 0.5,
        // yields 512 by 384. An image smaller than the limit would be scaled up, so callers check
        // the size first.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * Copies the area inside cropRectF into a new ARGB_8888 bitmap whose size is the rect's width
     * and height with fractions dropped by the int casts.
     */
    private static Bitmap getCropBitmapByCPU(Bitmap source, RectF cropRectF) {
        Bitmap resultBitmap = Bitmap.createBitmap((int) cropRectF.width(),
                (int) cropRectF.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        // draw background
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The white fill shows only where the rect reaches past the source; getCroppedBitmap crops
        // only rects that fit inside the image.
        paint.setColor(Color.WHITE);

        canvas.drawRect(
                new RectF(0, 0, cropRectF.width(), cropRectF.height()),
                paint
        );

        Matrix matrix = new Matrix();
        // Moving the source by minus left and minus top puts the rect's top-left corner at the
        // canvas origin, and the canvas bounds clip the rest.
        matrix.postTranslate(-cropRectF.left, -cropRectF.top);

        canvas.drawBitmap(source, matrix, paint);

        return resultBitmap;
    }

    /**
     * A new non-cancelable dialog is made on each call, so the back button cannot close it while
     * work is running.
     */
    private void startLoader() {
        mLoader = new loader(this);
        mLoader.setCancelable(false);
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoader.show();
    }

    /**
     * Safe to call when no loader was ever shown or it is already closed.
     */
    private void dismissLoader() {
        if ((mLoader != null) && (mLoader.isShowing())) {
            mLoader.dismiss();
        }
    }

    /**
     * -----helper method to handle click events
     *
     * @param value is true for enable click and false for disable click
     */
    final void handleClick(boolean value) {
        mePhoto.setClickable(value);
        myPartnerPhoto.setClickable(value);
        me.setClickable(value);
        mypartner.setClickable(value);
    }

    /**
     * The OK button closes the dialog and re-enables both slots.
     */
    private void alertUser(String Title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(Title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Re-enables picking after a rejected photo.
                        handleClick(true);
                    }
                })
                .create().show();
    }

    /**
     * Puts the uploaded crop into the slot named by currentImageView, together with the ID just
     * received. When both slots are tagged and both IDs are non-empty, it starts the baby request
     * after one second.
     */
    private void moveToSetImage(Bitmap bitmap) {
        if (currentImageView == me) {
            me.setVisibility(View.GONE);
            frameLayoutMe.setVisibility(View.VISIBLE);

            mePhoto.setVisibility(View.VISIBLE);
            mePhoto.setImageBitmap(bitmap);

            // The "true" tag marks the slot as filled for the check below; both tags must read
            // "true" before generation starts.
            currentImageView.setTag("true");
            // The "me" slot supplies the dad image and ID; the partner slot supplies the mom's.
            dad = bitmap;
            dadID = responseIdString;
        } else if (currentImageView == mypartner) {
            mypartner.setVisibility(View.GONE);
            frameLayoutMyPartner.setVisibility(View.VISIBLE);

            myPartnerPhoto.setVisibility(View.VISIBLE);
            myPartnerPhoto.setImageBitmap(bitmap);

            currentImageView.setTag("true");
            mom = bitmap;
            momID = responseIdString;
        }

        // Clicks are turned on after each photo and turned off again only if generation starts.
        handleClick(true);
        if (me.getTag().toString().equals("true") && mypartner.getTag().toString().equals("true")) {
            // The tags alone are not enough: a failed generation clears both IDs, so a new
            // successful upload is needed per slot.
            if (!momID.equals("") && !dadID.equals("")) {
                animationViewMe.setVisibility(View.VISIBLE);
                animationViewMyPartner.setVisibility(View.VISIBLE);
                animationViewMe.playAnimation();
                animationViewMyPartner.playAnimation();
                handleClick(false);
                // The one-second delay gives both Lottie animations time to run before the request
                // goes out, and clicks stay disabled for the whole wait.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ageValue = ConstantsProject.AGE_VALUE_BABY;


                        smileValue = ConstantsProject.SMILE_VALUE_HAPPY;
                        genderValue = ConstantsProject.GENDER_VALUE_GIRL;
                        trace_babygenerated.start();
                        // The fixed arguments 1 and 0 are used only to build the saveKey in
                        // getBabyImage.
                        getBabyImage(dadID, momID, genderValue, ageValue, smileValue, 1, 0);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Posts both parent IDs with gender, age and smile settings to the submit endpoint. On success
     * it loads the returned image URL and opens the result screen, passing the same values as
     * extras. On failure it re-enables the UI and, in the transport-error case only, empties both
     * slots.
     */
    public void getBabyImage(String dadIDSubmit, String momIDSubmit, String genderValue, String ageValue, String smileValue, int selectedGender, int selectedAge) {

        // An int plus a String joins as text, so with 1 and 0 the key is "1", then genderValue,
        // then "0", then smileValue.
        String saveKey = selectedGender + genderValue + selectedAge + smileValue;
        Log.d(TAG, "getBabyImageFromServer: downloading from server...");
        // A separate client with the same 120-second limits as the align upload.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .callTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        RequestBody formBody = new FormBody.Builder()
                .add(ConstantsProject.FATHER_ID_KEY, dadIDSubmit)
                .add(ConstantsProject.MOTHER_ID_KEY, momIDSubmit)
                .add(ConstantsProject.SHOULD_MODIFY_FACE_KEY, ConstantsProject.SHOULD_MODIFY_FACE_VALUE)
                .add(ConstantsProject.GENDER_VALUE_KEY, genderValue)
                .add(ConstantsProject.AGE_VALUE_KEY, ageValue)
                .add(ConstantsProject.SMILE_VALUE_KEY, smileValue)
                .build();
        Request requestBabyImage = new Request.Builder()
                .url(ConstantsProject.api_submit)
                .post(formBody)
                .build();
        // Callbacks arrive on an OkHttp thread; every branch posts its UI and trace work to the
        // main thread.
        FirebasePerfOkHttpClient.enqueue(client.newCall(requestBabyImage), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                babyfuture.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure discards both parents, so the user must pick and
                        // upload both photos again.
                        mom = dad = null;
                        dadID = momID = "";

                        me.setVisibility(View.VISIBLE);
                        frameLayoutMe.setVisibility(View.GONE);
                        mePhoto.setVisibility(View.GONE);
                        mypartner.setVisibility(View.VISIBLE);
                        frameLayoutMyPartner.setVisibility(View.GONE);
                        myPartnerPhoto.setVisibility(View.GONE);


                        Bundle bundle = new Bundle();
                        bundle.putString("status", "fail");
                        analytics.logEvent("babygenerated", bundle);
                        trace_babygenerated.putAttribute("babygenerated","fail");
                        trace_babygenerated.stop();
                        handleClick(true);

                        animationViewMe.cancelAnimation();
                        animationViewMyPartner.cancelAnimation();
                        Toast.makeText(babyfuture.this, "Please try again with different image", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing "result" or "status" key throws JSONException and reaches the catch
                // below.
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    final String imageURL = jsonObject.getString("result");
                    if (jsonObject.getString("status").equals("success")) {
                        // The URL is cached under saveKey before the image has downloaded.
                        savedDownloadedImages.put(saveKey, imageURL);
                        runOnUiThread(() -> {
                            // Glide.with rejects a destroyed activity, so the load runs only while
                            // this screen is alive; otherwise the attempt is logged as failed.
                            if (!isDestroyed()) {
                                Glide.with(babyfuture.this)
                                        .asBitmap()
                                        .load(imageURL).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        // The static baby bitmap is set before the result screen
                                        // starts, and this screen then finishes.
                                        baby = resource;

                                        animationViewMe.cancelAnimation();
                                        animationViewMyPartner.cancelAnimation();

                                        Intent intent = new Intent(babyfuture.this, futurebaby_result.class);
                                        intent.putExtra(ConstantsProject.AGE_VALUE_KEY, ageValue);
                                        intent.putExtra(ConstantsProject.GENDER_VALUE_KEY, genderValue);
                                        intent.putExtra(ConstantsProject.SMILE_VALUE_KEY, smileValue);
                                        intent.putExtra(ConstantsProject.DAD_ID, dadID);
                                        intent.putExtra(ConstantsProject.MOM_ID, momID);

                                        // The activity is finished right after starting the result
                                        // screen, so going back does not return here.
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        handleClick(true);
                                        animationViewMe.cancelAnimation();
                                        animationViewMyPartner.cancelAnimation();
                                        Toast.makeText(babyfuture.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                                    }
                                });


                                // Logged as success and the trace stopped once the download is
                                // queued, so a later Glide failure does not change this event.
                                Bundle bundle = new Bundle();
                                bundle.putString("status", "success");
                                analytics.logEvent("babygenerated", bundle);
                                trace_babygenerated.putAttribute("babygenerated","success");
                                trace_babygenerated.stop();
                            } else {

                                Bundle bundle = new Bundle();
                                bundle.putString("status", "fail");
                                analytics.logEvent("babygenerated", bundle);
                                trace_babygenerated.putAttribute("babygenerated","fail");
                                trace_babygenerated.stop();
                                Log.d(TAG, "onResponse: <--- ERROR ---> Activity Destroyed...!");
                            }

                        });
                    } else {
                        // A non-success status keeps both slots and their IDs, so the user can
                        // retry without uploading again.
                        babyfuture.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("status", "fail");
                                analytics.logEvent("babygenerated", bundle);
                                trace_babygenerated.putAttribute("babygenerated","fail");
                                trace_babygenerated.stop();
                                handleClick(true);
                                animationViewMe.cancelAnimation();
                                animationViewMyPartner.cancelAnimation();
                                Toast.makeText(babyfuture.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is handled like a non-success status: slots are kept and
                    // clicks are turned back on.
                    babyfuture.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("status", "fail");
                            analytics.logEvent("babygenerated", bundle);
                            trace_babygenerated.putAttribute("babygenerated","fail");
                            trace_babygenerated.stop();
                            handleClick(true);
                            animationViewMe.cancelAnimation();
                            animationViewMyPartner.cancelAnimation();
                            Toast.makeText(babyfuture.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true when the view shows anything other than the given drawable resource, and also
     * when the context, view or its drawable is null.
     */
    public static boolean hasImageFromCameraOrGallery(Context ctx, ImageView img, int drawable) {
        Drawable.ConstantState cd1;
        // With nothing to compare, the method counts the view as filled.
        if (ctx == null || img == null || img.getDrawable() == null) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cd1 = ctx.getResources().getDrawable(drawable, ctx.getTheme()).getConstantState();
        } else {
            cd1 = ctx.getResources().getDrawable(drawable).getConstantState();
        }
        Drawable.ConstantState cd2 = img.getDrawable().getConstantState();

        // Drawables loaded from the same resource usually share one ConstantState, so comparing by
        // identity tells whether the view still shows that resource.
        return !(cd1 == cd2);

    }

    /**
     * Divides pixels by the density scale; for example 300 px at 480 dpi is 300 / (480 / 160) =
     * 100 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast to float keeps a fractional scale, such as 1.5 at 240 dpi, from being cut to an
        // integer.
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Makes the view fade in over one second, then out and in again without end, because the
     * repeat mode is reverse and the count is infinite.
     */
    private void setAnimation(View content_data) {
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        content_data.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches background drawables and removes all child views when the screen is destroyed,
        // starting from the root layout.
        unbindDrawables(layout);
        // Frees the detector's native resources, so it must not be used after this point.
        detector.release();
    }

    /**
     * Walks the tree depth-first, clearing each background's callback before removing the children
     * of each group.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView does not support removeAllViews and throws if it is called, so its children
        // are neither visited nor removed.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
