/*
 * Shows generated baby names as a swipe deck that displays one card at a time, and lets the user
 * save or share a screenshot of the screen. init builds model objects from parallel static lists
 * on MainActivity and looks up the views. settingAdapter then hands those models, with
 * MainActivity.imageList, to SwipeStackAdapter, so init must run first. The deck resumes after
 * splash.lastposition and reloads when it runs out, and the More Info toggle freezes swiping while
 * details are visible. onResume hides More Info behind a lock that opens the payment screen until
 * Advertise reports a purchase.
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
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.StackFrom;
import com.yuyakaido.android.cardstackview.SwipeableMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class baby_name extends AppCompatActivity {
    /**
     * True while the adapter is showing the extra details; it is flipped on each More Info tap.
     */
    boolean isShown=false;
    Button more_info;
    CardStackLayoutManager manager;
    SwipeStackAdapter adapter;
    LinearLayout bsl_layout;
    CardStackView cardStackView;
    /**
     * Filled once in init and passed to the adapter, so the adapter and the reload after the last
     * swipe both use this same list.
     */
    ArrayList<model> dataModels = new ArrayList<>();
    ImageView home;
    ConstraintLayout layout,lock;
    FloatingActionButton share_bn, download_bn;
    RelativeLayout layout_bannerContainer_bn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_name);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        init();
        settingAdapter();
                         //this is used to show continue on previous swiped position
        if(splash.lastposition!=0 && splash.lastposition<adapter.getItemCount()-1)
        {
        cardStackView.scrollToPosition(splash.lastposition+1);
        }
        showAdvertisement();

        more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records on the shared splash state that the info button has been used.
                splash.isClicked=true;
             isShown=!isShown;

             if(isShown) {
                 adapter.showHideView(true);
                 more_info.setText("Cancel");
                 // Swiping is blocked on both axes while details are shown, so the card being read
                 // cannot be dismissed; the else branch restores it.
                 manager.setCanScrollHorizontal(false);
                 manager.setCanScrollVertical(false);
             }
             else
             {
                 adapter.showHideView(false);
                 more_info.setText("More Info");
                 manager.setCanScrollHorizontal(true);
                 manager.setCanScrollVertical(true);
             }
            }
        });
        share_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 selects saving and then sharing in takeSSAndSaveShare; the 0 passed below
                // selects saving only.
                takeSSAndSaveShare(1);
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        download_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeSSAndSaveShare(0);
            }
        });
        // The lock overlay is visible only for users without a purchase (see onResume) and sends
        // them to the payment screen.
        lock.setOnClickListener(view -> startActivity(new Intent(this,payment.class)));


    }

    private void settingAdapter() {
        manager=new CardStackLayoutManager(this, new CardStackListener() {
            @Override
            public void onCardDragging(Direction direction, float ratio) {

            }

            @Override
            public void onCardSwiped(Direction direction) {
                // After the last card leaves, the top position equals the item count. The same
                // lists are set again and the whole adapter is redrawn, so the deck does not stay
                // empty.
                if (manager.getTopPosition() == adapter.getItemCount()) {
                    adapter.setArrayList(dataModels);
                    adapter.setImageList(MainActivity.imageList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCardRewound() {

            }

            @Override
            public void onCardCanceled() {

            }

            @Override
            public void onCardAppeared(View view, int position) {

            }

            @Override
            public void onCardDisappeared(View view, int position) {

            }
        });
        // Shows one card at a time and allows only horizontal swipes. A drag past 0.3 of the swipe
        // distance counts as a swipe, and both programmatic and finger swipes are allowed.
        manager.setStackFrom(StackFrom.None);
        manager.setVisibleCount(1);
        manager.setTranslationInterval(8.0f);
        manager.setScaleInterval(0.95f);
        manager.setSwipeThreshold(0.3f);
        manager.setMaxDegree(10.0f);
        manager.setDirections(Direction.HORIZONTAL);
        manager.setSwipeableMethod(SwipeableMethod.AutomaticAndManual);
        manager.setOverlayInterpolator(new LinearInterpolator());

        cardStackView.setLayoutManager(manager);
        // Built after the manager is attached; it receives dataModels, so init must already have
        // filled it.
        adapter=new SwipeStackAdapter(MainActivity.imageList,dataModels,baby_name.this);
        cardStackView.setAdapter(adapter);
        cardStackView.setItemAnimator(new DefaultItemAnimator());
    }

    private void init() {
        // Index i is read from all four MainActivity lists, so the meaning, origin and usage lists
        // must be at least as long as nameList or this throws.
        for (int i = 0; i< MainActivity.nameList.size(); i++){
            dataModels.add(new model(MainActivity.nameList.get(i) , MainActivity.nameMeaningList.get(i),MainActivity.nameOriginList.get(i), MainActivity.nameUsedInList.get(i)));
        }
        // The getColor overload that takes a Theme exists from API 23; API 21–22 use the older
        // overload, and below 21 the status bar color is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.baby_name_status, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.baby_name_status));
        }
        more_info=findViewById(R.id.more_Info_button);
        bsl_layout=findViewById(R.id.babyname_bottomsheet);
        share_bn=findViewById(R.id.shareImage_bn_result);
        download_bn=findViewById(R.id.downloadImage_bn_result);
        cardStackView=findViewById(R.id.swipestack);
        layout=findViewById(R.id.constarintLayout_babyName);
        home=findViewById(R.id.home_bn_button);
        lock=findViewById(R.id.lockLayoutBN);
    }

    /**
     * task 0 saves the screenshot to DCIM and shows a toast; task 1 saves it and then opens a
     * share chooser for it.
     */
    private void takeSSAndSaveShare(int task) {
        // Waits 500 ms before capturing layout, giving the UI time to settle after the button
        // press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new ViewScreenshot().take(layout, baby_name.this, new ViewScreenshot.PostTake() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        Uri uri = null;
                        String filename = "future_baby" + System.currentTimeMillis() + ".jpg";
                        OutputStream fos = null;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ContentResolver resolver = getContentResolver();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                // A failed insert returns null, which requireNonNull turns into an
                                // exception; the catch below shows it as a toast.
                                fos = resolver.openOutputStream(Objects.requireNonNull(uri));
                            } else {
                                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + filename;
                                File file = new File(imagesDir);
                                uri = Uri.fromFile(file);
                                fos = new FileOutputStream(file);
                            }
                            // Writes JPEG at quality 100; the stream is closed before the Uri is
                            // shared or scanned, so the file is complete.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            Objects.requireNonNull(fos).close();
                            if (task == 0) Toast.makeText(baby_name.this, "Image saved successfully", Toast.LENGTH_SHORT).show();
                            else if (task == 1) {
                                if (uri != null) {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("image/jpeg");
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(intent, "Share Image"));
                                }
                            }
                            // Asks the media scanner to index the new image on both the save and
                            // the share path, so it shows up in galleries.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        } catch (Exception e) {
                            Toast.makeText(baby_name.this, "Image processing Failed with error " + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int error) {
                        // Capture failures are only logged; the user sees no message.
                        Log.d("TAG", "onFailure: failed..." + error);
                    }
                });
            }
        }, 500);
    }

    private void pagination() {
        // The diff is computed against the adapter's current list before that list is replaced, so
        // dispatchUpdatesTo reports only the changed rows.
        ArrayList<model> old = adapter.getArrayList();
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new CardStackCallBack(old, dataModels));
        adapter.setArrayList(dataModels);
        result.dispatchUpdatesTo(adapter);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume so that returning from the payment screen unlocks More Info at
        // once.
        if(Advertise.isPurchased(getApplicationContext())){
            lock.setVisibility(View.GONE);
            more_info.setVisibility(View.VISIBLE);
            more_info.setClickable(true);
        }
        else {
            lock.setVisibility(View.VISIBLE);
            more_info.setVisibility(View.INVISIBLE);
            more_info.setClickable(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showAdvertisement()
    {

        // Ads load only for users without a purchase.
        if(!Advertise.isPurchased(this)){
            Advertise.loadAdvertisement(this);
        }
    }

    private void RateUs()
    {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

}
