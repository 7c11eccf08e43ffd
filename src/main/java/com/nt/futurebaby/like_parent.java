/*
 * Collects one photo each for a baby, a father and a mother, checks that each shows exactly one
 * face, and then opens likeparent_result after an animation. Tapping a slot sets currentImageView
 * and opens a Camera/Gallery dialog. The ImagePicker result returns through
 * cameraGalleryResultLauncher, Glide decodes it to a Bitmap, and getFaceCount runs the Play
 * Services FaceDetector on it. An accepted bitmap is shown in its slot and stored in the matching
 * static field, and the slot is tagged "true". Once all three are tagged, input is disabled,
 * animations play for 7.6 s, and the result screen replaces this one.
 */
package com.nt.futurebaby;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

public class like_parent extends AppCompatActivity {
    ConstraintLayout layout;
    CircularImageView babyPhoto,dadPhoto,momPhoto;
    ImageView back,babyIV,manIV,womanIV;
    FrameLayout frameBaby,frameMom,  frameDad;
    LottieAnimationView babyAnim, momAnim, dadAnim;
    RelativeLayout layout_bannerContainer_lp;
    /**
     * Static so likeparent_result can read them after this activity finishes; they stay
     * referenced until replaced.
     */
    public static Bitmap babyBitmap=null, manBitmap=null, womanBitmap=null;
    /**
     * MIME types the gallery picker is limited to.
     */
    String[] mimeType = new String[]{ "image/jpg", "image/jpeg", "image/heic", "image/png" };
    ActivityResultLauncher<Intent> cameraGalleryResultLauncher;
    /**
     * The slot the pending pick will fill. The tap handlers, the result callback and
     * moveForwardToSetImage all share it.
     */
    ImageView currentImageView;
    Uri dest_photo_uri;
    final int CAMERA_REQUEST = 1000;
    final int GALLERY_REQUEST = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_parent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getWindow().setStatusBarColor(getResources().getColor(R.color.like_parent_status, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.like_parent_status));
        }
        initial();

        // All landmarks and accurate mode favour a correct face count over speed; tracking is off
        // because each bitmap is a single still frame.
        detector = new FaceDetector.Builder(this)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .build();

        // Must be registered in onCreate, since registerForActivityResult may not be called once
        // the activity is started.
        resultLauncher();

        babyIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on an empty placeholder records that view as the target slot before the
                // dialog opens.
                currentImageView = (ImageView) view;
                GiveOptionToSelect();                //using open gallery/camera for image selection
            }
        });
        manIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentImageView = (ImageView) view;
                GiveOptionToSelect();                    //using open gallery/camera for image selection
            }
        });
        womanIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentImageView = (ImageView) view;
                GiveOptionToSelect();                        ///using open gallery/camera for image selection

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        babyPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a filled photo reopens the picker for the same slot. Setting
                // currentImageView after showing the dialog still works because show() returns
                // before the user chooses.
                GiveOptionToSelect();                    //using open gallery/camera for image selection
                currentImageView = babyIV;
            }
        });

        dadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiveOptionToSelect();                       ///using open gallery/camera for image selection
                currentImageView = manIV;
            }
        });

        momPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiveOptionToSelect();                    //using open gallery/camera for image selection
                currentImageView = womanIV;
            }
        });

        // Runs after all listeners are attached; an empty VmPolicy turns off every VM-level
        // StrictMode check for the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    private void initial() {
        babyPhoto=findViewById(R.id.babyimage_likep);
        dadPhoto=findViewById(R.id.dadimage_likep);
        momPhoto=findViewById(R.id.momimage_likep);
        back=findViewById(R.id.back_likeparent);
        babyIV=findViewById(R.id.babyimage_likep_circle);
        manIV=findViewById(R.id.dadimage_likep_circle);
        womanIV=findViewById(R.id.momimage_likep_circle);
        frameBaby=findViewById(R.id.framelayout_lp_baby);
        frameDad=findViewById(R.id.framelayout_lp_dad);
        frameMom=findViewById(R.id.framelayout_lp_mom);
        babyAnim=findViewById(R.id.animation_view_lp_baby);
        dadAnim=findViewById(R.id.animation_view_lp_dad);
        momAnim=findViewById(R.id.animation_view_lp_mom);
        layout=findViewById(R.id.constarintLayout_likeParent);
    }

//    requests camera and storage permissions at runtime
    private void checkForPermission(){
        // A denial leaves the screen unchanged and shows no message; the rationale callback simply
        // lets the system prompt continue.
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        if(multiplePermissionsReport.areAllPermissionsGranted()){
                            //using open gallery/camera for image selection only when all permissions granted...
                            GiveOptionToSelect();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        //it's used when rationale should be shown
                        permissionToken.continuePermissionRequest();

                    }
                }).check();

    }

//    this method give option to select image from camera or gallery
private void GiveOptionToSelect() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    String[] dialogList = {"Camera", "Gallery"};
    builder.setTitle("Select Action");
    builder.setItems(dialogList, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Item 0 is Camera and item 1 is Gallery, matching the order of dialogList.
            if (which == 0) openCameraToCaptureImage();

            if (which == 1) openGalleryToPickImage();
        }
    }).show();
}

    private void openCameraToCaptureImage() {
        // Camera and gallery use the same crop and output settings, so either source gives the
        // face detector the same kind of image.
        cameraGalleryResultLauncher.launch(ImagePicker.Companion.with(this)
                .crop()
                .cropSquare()	    			//Crop image to a square
                .maxResultSize(1024, 1024, true)	//Final image resolution will be at most 1024 x 1024
                .cameraOnly()
                .setOutputFormat(Bitmap.CompressFormat.JPEG)
                .createIntent());

    }

    private void openGalleryToPickImage() {
        cameraGalleryResultLauncher.launch(ImagePicker.Companion.with(this)
                .crop()
                .cropSquare()	    			//Crop image to a square
                .maxResultSize(1024, 1024, true)	//Final image resolution will be at most 1024 x 1024
                .galleryOnly()
                .galleryMimeTypes(mimeType)
                .setOutputFormat(Bitmap.CompressFormat.JPEG)
                .createIntent());

    }
    private void resultLauncher() {
        cameraGalleryResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Cancelled picks fall through both branches, leaving the slot as it was.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent resultData = result.getData();
                            if (resultData != null) {
                                Uri uri = resultData.getData();
                                // Glide decodes the picked Uri in the background and delivers the
                                // bitmap on the main thread, where the face check and view updates
                                // run.
                                Glide.with(like_parent.this)
                                        .asBitmap()
                                        .load(uri)
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                Log.d("TAG", "onResourceReady: " + resource);
                                                getFaceCount(resource);             //see return value in logcat
                                            }
                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                            }
                                        });
                            }
                        } else if (result.getResultCode() == ImagePicker.RESULT_ERROR) {
                            Log.d("TAG", "onActivityResult: " + ImagePicker.RESULT_ERROR);
                            // Shows the picker's own error text.
                            Toast.makeText(like_parent.this, ImagePicker.Companion.getError(result.getData()), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Null until onCreate builds it, so getFaceCount must not run before then.
     */
    FaceDetector detector=null;
    public void getFaceCount(Bitmap b) {

        // Wraps the bitmap as a single frame; detection runs on the calling thread.
        Frame frame = new Frame.Builder().setBitmap(b).build();
        SparseArray<Face> faces = detector.detect(frame);

//        logs the number of faces detected; only when count==1 it processes further, otherwise the user is alerted
        Log.d("Face", "Faces detected: " + faces.size());

        // Exactly one face accepts the image. Two or more faces, or none, shows a dialog and
        // leaves the slot unchanged; taps are re-enabled when the dialog is dismissed.
        if (faces.size() == 1) {
            moveForwardToSetImage(b);
        } else if (faces.size() > 1) {
            alertUser("Multiple Faces Detected","Multiple faces detected in selected area, please select area with Single Face.");
        } else {
            alertUser("No Face Detected","No face detected in selected area, please select area with Face.");

        }
    }

    /**
     * Enables or disables all six tappable views at once: the three empty placeholders and the
     * three filled photos.
     */
    private void handleClick(boolean value) {
        babyPhoto.setClickable(value);
        momPhoto.setClickable(value);
        dadPhoto.setClickable(value);
        babyIV.setClickable(value);
        manIV.setClickable(value);
        womanIV.setClickable(value);

    }

    private void moveForwardToSetImage(Bitmap data){
        // Matched by identity against the three placeholders; if currentImageView is none of them,
        // no slot changes, but the completion check below still runs.
        if (currentImageView == babyIV){
            babyIV.setVisibility(View.GONE);
            frameBaby.setVisibility(View.VISIBLE);
            babyPhoto.setVisibility(View.VISIBLE);
            babyPhoto.setImageBitmap(data);
            // The "true" tag marks the slot as filled; a repeated pick for the same slot
            // overwrites the photo and the bitmap.
            currentImageView.setTag("true");
            babyBitmap=data;
        }
        else if(currentImageView==womanIV){
            womanIV.setVisibility(View.GONE);
            frameMom.setVisibility(View.VISIBLE);
            momPhoto.setVisibility(View.VISIBLE);
            momPhoto.setImageBitmap(data);
            currentImageView.setTag("true");
            womanBitmap=data;
        }
        else if(currentImageView==manIV){
            manIV.setVisibility(View.GONE);
            frameDad.setVisibility(View.VISIBLE);
            dadPhoto.setVisibility(View.VISIBLE);
            dadPhoto.setImageBitmap(data);
            currentImageView.setTag("true");
            manBitmap=data;
        }
        // Taps are re-enabled after each accepted image and are turned off again below only when
        // all three slots are filled.
        handleClick(true);
        // Relies on all three views already carrying a tag before their first pick, since getTag()
        // is dereferenced for each; any tag other than "true" counts as not filled.
        if( babyIV.getTag().toString().equals("true") && manIV.getTag().toString().equals("true")&& womanIV.getTag().toString().equals("true"))
        {
            babyAnim.setVisibility(View.VISIBLE);
            momAnim.setVisibility(View.VISIBLE);
            dadAnim.setVisibility(View.VISIBLE);
            babyAnim.playAnimation();
            momAnim.playAnimation();
            dadAnim.playAnimation();
            // Taps are blocked during the animation, so no slot can change before the result
            // screen reads the static bitmaps.
            handleClick(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity may be gone after 7.6 s, for example after back is pressed;
                    // returning here avoids touching its views or starting the result screen from
                    // it.
                    if (isDestroyed()) return;
//        <-----Move TO Result
                    babyAnim.cancelAnimation();
                    momAnim.cancelAnimation();
                    dadAnim.cancelAnimation();
                    moveToLikeParentResult();
                }
            }, 7600);    //let the animations play before moving to the result
        }
    }

    private void alertUser(String Title,String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(Title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handleClick(true);
                    }
                }).create();
        alertDialog.show();
    }

    private void moveToLikeParentResult() {

        Intent intent = new Intent(this, likeparent_result.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack; the result screen reads the three
        // bitmaps from the static fields.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy while the view tree is still reachable, then frees the
        // detector's native resources; detector must be non-null by this point.
        unbindDrawables(layout);
        detector.release();
        super.onDestroy();

    }


    private void unbindDrawables(View view) {
        // Clearing the background callback stops the drawable from keeping a reference to its
        // view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
        // other groups are walked depth-first and then emptied.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

}
