/*
 * Drives the like-parent flow. It goes from the home screen into like_parent and fills the baby,
 * dad and mom slots through a Camera/Gallery picker, then moves on to likeparent_result and its
 * paid-only content. Photos are generated PNGs holding zero, one or two skin-toned ovals, and
 * answer() hands them back as gallery results. answer() then polls until the slot fills or an
 * alert replaces the picker dialog. The static bitmaps on like_parent carry the photos from screen
 * to screen and persist between tests, so reset() clears them and the stub store's purchases
 * before each test.
 */
package com.nt.futurebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** like_parent takes three one-face photos and opens likeparent_result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LikeParentTest {
    /**
     * Counter that gives each generated photo its own file name within the run, so one PNG never
     * overwrites another that a slot may still be reading.
     */
    private static int files;

    @Before
    public void reset() {
        // The stub store keeps purchases in a static list, so clearing it makes every test start
        // with an unpaid app.
        BillingClient.reset();
        // These statics survive from one test to the next, so a bitmap left over could make the
        // assertSame checks or the null check pass on stale data.
        like_parent.babyBitmap = like_parent.manBitmap = like_parent.womanBitmap = null;
    }

    @Test
    public void threeOneFacePhotosOpenTheResult() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.likeParent_gifView).performClick();
        // Starting like_parent from the intent that the home screen fired checks that the home
        // tile really leads here.
        like_parent lp = Robolectric.buildActivity(like_parent.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Each row pairs the tappable circle of a slot with the frame that shows its photo once it
        // is filled.
        int[][] slots = {{R.id.babyimage_likep_circle, R.id.framelayout_lp_baby},
                {R.id.dadimage_likep_circle, R.id.framelayout_lp_dad}, {R.id.momimage_likep_circle, R.id.framelayout_lp_mom}};
        for (int[] s : slots) {
            // a cancelled camera pick leaves the slot empty; a gallery photo with one face fills it
            shadowOf(lp).receiveResult(choose(lp, s[0], 0), Activity.RESULT_CANCELED, null);
            // A cancelled result arrives with null data, and the frame must stay hidden rather
            // than fail.
            assertEquals(View.GONE, lp.findViewById(s[1]).getVisibility());
            answer(lp, choose(lp, s[0], 1), photo(1), s[1]);
            assertEquals(View.VISIBLE, lp.findViewById(s[1]).getVisibility());
            // A filled slot hides its picker circle, so the same slot cannot be picked twice.
            assertEquals(View.GONE, lp.findViewById(s[0]).getVisibility());
        }
        // each slot shows its own photo, the one handed on to the result screen
        assertSame(like_parent.babyBitmap, bitmap(lp, R.id.babyimage_likep));
        assertSame(like_parent.manBitmap, bitmap(lp, R.id.dadimage_likep));
        assertSame(like_parent.womanBitmap, bitmap(lp, R.id.momimage_likep));
        // Only after the third, mom, slot is filled does the mom animation show; the baby image is
        // then no longer clickable.
        assertEquals(View.VISIBLE, lp.findViewById(R.id.animation_view_lp_mom).getVisibility());
        assertFalse(lp.findViewById(R.id.babyimage_likep).isClickable());

        // The hand-off is delayed: nothing has started at 7.5 s, but the result screen has started
        // by 7.7 s, which puts the delay between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        assertNull(shadowOf(lp).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(lp).getNextStartedActivity();
        assertEquals(likeparent_result.class.getName(), next.getComponent().getClassName());
        // like_parent finishes itself as it opens the result, so back does not return to the
        // filled slots.
        assertTrue(lp.isFinishing());
        Activity result = Robolectric.buildActivity(likeparent_result.class, next).setup().get();
        // The result screen shows the same Bitmap object, taken from the static field rather than
        // from the intent.
        assertSame(like_parent.babyBitmap, bitmap(result, R.id.babyimage_likep_result));
    }

    @Test
    public void noFaceOrTwoFacesAlertAndLeaveTheSlotEmpty() throws Exception {
        like_parent lp = Robolectric.buildActivity(like_parent.class).setup().get();
        View picker = lp.findViewById(R.id.momimage_likep_circle);
        // Both cases run on one activity, so the 2-face pass also proves that a rejected first
        // photo leaves the slot ready to try again.
        for (int faces : new int[]{0, 2}) {
            answer(lp, choose(lp, R.id.momimage_likep_circle, 1), photo(faces), R.id.framelayout_lp_mom);
            AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(faces == 0 ? "No Face Detected" : "Multiple Faces Detected", shadowOf(alert).getTitle());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(View.GONE, lp.findViewById(R.id.framelayout_lp_mom).getVisibility());
            assertEquals(View.VISIBLE, picker.getVisibility());
            // The tag on the picker circle is reset to the string "false" after a rejected photo.
            assertEquals("false", picker.getTag());
            assertNull(like_parent.womanBitmap);
        }
    }

    @Test
    public void resultShowsTheSplitLockedUntilPaid() {
        // The result screen needs only this static bitmap, so it can be launched without an
        // intent.
        like_parent.babyBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ActivityController<likeparent_result> c = Robolectric.buildActivity(likeparent_result.class).setup();
        likeparent_result r = c.get();
        assertSame(like_parent.babyBitmap, bitmap(r, R.id.babyimage_likep_result));
        View lock = r.findViewById(R.id.lockLayoutLPR), content = r.findViewById(R.id.relativeLayout);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // While unpaid, the content is INVISIBLE, not GONE, so it keeps its layout space under the
        // lock.
        assertEquals(View.INVISIBLE, content.getVisibility());
        lock.performClick();
        assertEquals(payment.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());

        // After the purchase flag is set, pause and resume make the screen check it again; the
        // looper idle runs whatever that check posts.
        Advertise.setPurchased(r, true);
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        split(r);
        for (int id : new int[]{R.id.father_percentage_seekbar, R.id.mother_percentage_seekbar}) {
            SeekBar bar = r.findViewById(id);
            int before = bar.getProgress();
            // A drag runs from x=1 to width-1 in DOWN, MOVE and UP events, yet progress must not
            // change: the bars only display the split.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                float x = action == MotionEvent.ACTION_DOWN ? 1 : bar.getWidth() - 1;
                bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
            }
            assertEquals(before, bar.getProgress());
        }
        // the split is random: the rule holds on every screen
        for (int i = 0; i < 30; i++) split(Robolectric.buildActivity(likeparent_result.class).create().get());
    }

    /** Checks texts match seek bars, the two add up to 100 and the mother's is 30-90. */
    private static void split(Activity a) {
        // The mother's share must be 30 to 90, so the father's, 100 minus it, falls between 10 and
        // 70.
        int f = ((SeekBar) a.findViewById(R.id.father_percentage_seekbar)).getProgress();
        int m = ((SeekBar) a.findViewById(R.id.mother_percentage_seekbar)).getProgress();
        assertEquals(f + "%", ((TextView) a.findViewById(R.id.father_percentage_textview)).getText().toString());
        assertEquals(m + "%", ((TextView) a.findViewById(R.id.mother_percentage_textview)).getText().toString());
        assertEquals(100, f + m);
        assertTrue("mother " + m, m >= 30 && m <= 90);
    }

    private static Bitmap bitmap(Activity a, int id) {
        // This assumes the ImageView holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /** A blue picture with the given number of skin-toned ovals, saved as PNG in the cache dir. */
    private static Uri photo(int faces) throws Exception {
        // Native graphics mode draws real pixels, so the ovals really end up in the saved PNG.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.BLUE);
        Paint skin = new Paint();
        skin.setColor(0xFFE0AC8C);
        // Ovals are 80x100 and sit 100 px apart: the first at x 10 to 90, the second at 110 to
        // 190. Two fit side by side in the 200 px width.
        for (int i = 0; i < faces; i++) canvas.drawOval(10 + i * 100, 50, 90 + i * 100, 150, skin);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face" + files++ + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Taps a picker, checks it offers Camera and Gallery, picks item which; returns the started intent. */
    private static Intent choose(Activity a, int picker, int which) {
        a.findViewById(picker).performClick();
        // The picker is the newest alert dialog; item 0 must read Camera and item 1 must read
        // Gallery.
        ListView items = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        assertEquals("Camera", items.getAdapter().getItem(0));
        assertEquals("Gallery", items.getAdapter().getItem(1));
        shadowOf(items).performItemClick(which);
        Intent started = shadowOf(a).getNextStartedActivity();
        // For which = 0 the started intent is ACTION_IMAGE_CAPTURE; for which = 1 it is
        // ACTION_GET_CONTENT.
        assertEquals(which == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, started.getAction());
        return started;
    }

    /** Answers the picker with the photo, then waits for the slot to fill or an alert to open. */
    private static void answer(Activity a, Intent started, Uri photo, int frame) throws Exception {
        // The picker dialog is remembered so that any new alert, such as a face warning, can be
        // told apart from it.
        Object picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(photo));
        long end = System.currentTimeMillis() + 20000;
        // The loop waits in real time and drains the main looper each pass, so photo handling that
        // is not driven by the paused looper can complete. It gives up after 20 s.
        while (ShadowAlertDialog.getLatestAlertDialog() == picker && a.findViewById(frame).getVisibility() != View.VISIBLE) {
            assertTrue("photo not handled", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
