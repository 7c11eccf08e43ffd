/*
 * Home screen that builds shared static data for the other screens and sends taps to them.
 * onCreate fills the static imageList with interleaved baby drawables and fills the four static
 * name lists from a bundled JSON resource. It also loads the slide animations that other classes
 * read, and shows an ad banner unless a purchase is recorded. Each of the three animated buttons
 * stores its target in activitySelector before starting that activity, so onDialogFinished can
 * start the same screen again. onResume and onPause forward the lifecycle to IronSource, and
 * onDestroy detaches drawables from the view tree.
 */
package com.nt.futurebaby;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements onTestModeDialogFinished {

    /**
     * Target screen of the last button tap: 1 is future baby, 2 is baby name and 3 is like parent.
     * It stays 0 until a tap, and in that case onDialogFinished starts nothing.
     */
    public int activitySelector = 0;
    ImageView baby_name, like_parent, future_baby, settingButton;
    /**
     * Static so SwipeStackAdapter can play them when a card expands or collapses; init assigns
     * them.
     */
    static Animation slide_down, slide_up;
    /**
     * Drawable ids shared with other screens, rebuilt from scratch on each onCreate.
     */
    static ArrayList<Integer> imageList = new ArrayList<>();

    static ArrayList<String> nameList = new ArrayList<>();
    static ArrayList<String> nameMeaningList = new ArrayList<>();
    static ArrayList<String> nameOriginList = new ArrayList<>();
    static ArrayList<String> nameUsedInList = new ArrayList<>();
    /**
     * Shared by all three buttons: each tap raises it, and reaching 2 resets it to 0, so it
     * alternates between 1 and 0.
     */
    static int clickCounter = 0;

    static FirebaseAnalytics analytics;
    ConstraintLayout layout;
    /**
     * Read positions into the four colour arrays. They are instance fields, so each new activity
     * starts all of them at 0.
     */
    int whiteIndex = 0, blackIndex, brownIndex, yellowIndex;

    private FirebaseAnalytics mFirebaseAnalytics;

    RelativeLayout layout_bannerContainer;
    Advertise adv;

    static Animation fast;

    int[] blackBaby = {R.drawable.black_1, R.drawable.black_2, R.drawable.black_3, R.drawable.black_4, R.drawable.black_5, R.drawable.black_6, R.drawable.black_7, R.drawable.black_8, R.drawable.black_9,
            R.drawable.black_10, R.drawable.black_11, R.drawable.black_12, R.drawable.black_13, R.drawable.black_15, R.drawable.black_16, R.drawable.black_17, R.drawable.black_18, R.drawable.black_19,
            R.drawable.black_21, R.drawable.black_22, R.drawable.black_23};

    int[] brownBaby = {R.drawable.brown1, R.drawable.brown2, R.drawable.brown3, R.drawable.brown4, R.drawable.brown5, R.drawable.brown6, R.drawable.brown7, R.drawable.brown8, R.drawable.brown9,
            R.drawable.brown10, R.drawable.brown11, R.drawable.brown12, R.drawable.brown13, R.drawable.brown14, R.drawable.brown15, R.drawable.brown16, R.drawable.brown17, R.drawable.brown18, R.drawable.brown19,
            R.drawable.brown21, R.drawable.brown20, R.drawable.brown22, R.drawable.brown23};

    int[] YellowBaby = {R.drawable.yellow1, R.drawable.yellow3, R.drawable.yellow4, R.drawable.yellow5, R.drawable.yellow6, R.drawable.yellow7, R.drawable.yellow8, R.drawable.yellow9, R.drawable.yellow10,
            R.drawable.yellow11, R.drawable.yellow12, R.drawable.yellow13, R.drawable.yellow14, R.drawable.yellow15, R.drawable.yellow16, R.drawable.yellow17, R.drawable.yellow18, R.drawable.yellow19,
            R.drawable.yellow21, R.drawable.yellow20, R.drawable.yellow22, R.drawable.yellow23};

    int[] whiteBaby = {R.drawable.white1, R.drawable.white2, R.drawable.white3, R.drawable.white4, R.drawable.white5, R.drawable.white6, R.drawable.white7, R.drawable.white8, R.drawable.white9,
            R.drawable.white10, R.drawable.white11, R.drawable.white12, R.drawable.white13, R.drawable.white14, R.drawable.white15, R.drawable.white16, R.drawable.white17, R.drawable.white18, R.drawable.white19,
            R.drawable.white20, R.drawable.white21, R.drawable.white22, R.drawable.white23};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        IntegrationHelper.validateIntegration(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        layout_bannerContainer = findViewById(R.id.relativeLayout_home);

        // A failing constructor is swallowed and leaves adv null; the banner calls below are
        // static and do not use it.
        try {
            adv = new Advertise(this);
        } catch (Exception e) {
        }

        // The banner is shown only when no purchase is recorded; onResume hides it again if a
        // purchase appears later.
        if (!Advertise.isPurchased(this)) {
            layout_bannerContainer.setVisibility(View.VISIBLE);
            Advertise.Banner_Advertisement(this, layout_bannerContainer);
        }

        analytics = FirebaseAnalytics.getInstance(this);

        // Cleared first because the list is static and would otherwise keep the entries added by
        // an earlier instance.
        imageList.clear();
        // Each pass adds one drawable per colour, in black, brown, yellow, white order. A colour
        // whose index has reached its array length instead resets to 0 and adds nothing on that
        // pass. Black (21 entries) therefore repeats every 22 passes, brown and white (23) every
        // 24, and yellow (22) every 23. Over 201 passes that gives 192 black and 193 of each other
        // colour, 771 entries in all.
        for (int i = 0; i < 201; i++) {
            if (blackIndex < this.blackBaby.length) {
                imageList.add(this.blackBaby[blackIndex]);
                blackIndex++;
            } else {
                blackIndex = 0;
            }

            if (brownIndex < this.brownBaby.length) {
                imageList.add(this.brownBaby[brownIndex]);
                brownIndex++;
            } else {
                brownIndex = 0;
            }

            if (yellowIndex < this.YellowBaby.length) {
                imageList.add(this.YellowBaby[yellowIndex]);
                yellowIndex++;
            } else {
                yellowIndex = 0;
            }
            if (whiteIndex < this.whiteBaby.length) {
                imageList.add(this.whiteBaby[whiteIndex]);
                whiteIndex++;
            } else {
                whiteIndex = 0;
            }
        }

        /*
         * Baby Name from json file
         * */
        String json = getJsonAsString();
        // Cleared for the same reason as imageList: the lists are static and survive across
        // activity instances.
        nameList.clear();
        nameMeaningList.clear();
        nameOriginList.clear();
        nameUsedInList.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("babyNameSet");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("Name")) {
                    nameList.add(jsonObject.getString("Name").trim());
                }
                // Meaning, origin and usage always add one entry per array element, using an empty
                // string when the key is absent.
                if (jsonObject.has("NameMeaning")) {
                    nameMeaningList.add(jsonObject.getString("NameMeaning").trim());
                } else {
                    nameMeaningList.add("");
                }

                if (jsonObject.has("NameOrigin")) {
                    nameOriginList.add(jsonObject.getString("NameOrigin").trim());
                } else {
                    nameOriginList.add("");
                }

                if (jsonObject.has("MostUsed")) {
                    nameUsedInList.add(jsonObject.getString("MostUsed").trim());
                } else {
                    nameUsedInList.add("");
                }
            }
            Log.d("arraylist", "onCreate: " + nameList.size() + " - " + nameMeaningList.size() + " - " + nameUsedInList.size() + " - " + nameOriginList.size());
            Log.d("details", "onCreate: " + nameOriginList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // API 23 and above use the theme-aware getColor, API 21 and 22 use the older overload, and
        // earlier versions keep the default status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.home_screen_status, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.home_screen_status));
        }
        // Must run before the listeners below, because it assigns the button views they attach to.
        init();

        /*
         * User navigation code
         * */
        baby_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCounter++;
                // Recorded before navigating so a later onDialogFinished call can repeat this same
                // screen.
                activitySelector = 2;
                if (clickCounter == 2) {
                    clickCounter = 0;
                }
                moveToBabyName(MainActivity.this);
            }
        });
        like_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCounter++;
                activitySelector = 3;
                if (clickCounter == 2) {
                    clickCounter = 0;
                }
                moveToLikeParent(MainActivity.this);
            }
        });
        future_baby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCounter++;
                activitySelector = 1;
                if (clickCounter == 2) {
                    clickCounter = 0;
                }
                moveToBabyFuture(MainActivity.this);
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, settings.class));
            }
        });
    }

    /*
     * Get data from json file
     * */
    private String getJsonAsString() {
        // Reads the raw resource as UTF-8 in 1024-char chunks into a StringWriter. After an
        // IOException the text read so far is returned, possibly empty, and the stream is still
        // closed in finally.
        InputStream is = getResources().openRawResource(R.raw.babynames_en);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // An IO exception occured and the file was not properly closed.
                e.printStackTrace();
            }
        }
        return writer.toString();
    }

    /**
     * Looks up the views, loads the shared slide animations and starts the three button GIFs.
     * Glide is told to skip its disk cache for these GIFs.
     */
    private void init() {
        baby_name = findViewById(R.id.babyName_gifView);
        like_parent = findViewById(R.id.likeParent_gifView);
        future_baby = findViewById(R.id.futureBaby_gifView);
        settingButton = findViewById(R.id.setting_button);



        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        layout = findViewById(R.id.MainActLayout);
        Glide.with(this).asGif().load(R.drawable.bn_resze).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(baby_name);
        Glide.with(this).asGif().load(R.drawable.lp_resize).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(like_parent);
        Glide.with(this).asGif().load(R.drawable.fb_resize).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(future_baby);
    }

    /*
     * check if user has brought the app from anywhere
     * if the user has brought the app Ads will be remove
     * */
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a purchase made on another screen removes the banner when
        // the user returns. A failure while destroying the banner is ignored.
        if (Advertise.isPurchased(this)) {
            try {
                Advertise.DestroyBanner();
            } catch (Exception e) {
            }

            layout_bannerContainer.setVisibility(View.GONE);
        }
        // Paired with the onPause call below so IronSource follows this activity's lifecycle.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public void onDialogFinished(boolean value) {
        // Repeats the last button's navigation. When value is true the Intent is built from the
        // application context, and when false from this activity; startActivity is called on this
        // activity in both cases.
        Context cxt = null;


        if (value) {
            cxt = getApplicationContext();
        } else {
            cxt = this;
        }
        if (activitySelector == 1) {
            moveToBabyFuture(cxt);
        } else if (activitySelector == 2) {
            moveToBabyName(cxt);
        } else if (activitySelector == 3) {
            moveToLikeParent(cxt);
        }
    }

    private void moveToBabyName(Context context) {
        Intent baby_name_intent = new Intent(context, baby_name.class);
        startActivity(baby_name_intent);
    }

    private void moveToBabyFuture(Context context) {
        Intent intent = new Intent(context, babyfuture.class);
        startActivity(intent);

    }

    private void moveToLikeParent(Context context) {
        Intent intent = new Intent(context, like_parent.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Started at the root layout so that every background in the screen drops its drawable
        // callback.
        unbindDrawables(layout);
    }

    /**
     * Walks the tree depth first, clearing each background's callback, then removes each
     * ViewGroup's children after recursing into them. AdapterView is skipped because its
     * removeAllViews throws UnsupportedOperationException.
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
