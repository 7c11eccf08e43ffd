/*
 * Robolectric tests of babyfuture, which takes a camera or gallery photo for each parent, keeps
 * the one face and uploads it for an id, and of futurebaby_result, which asks the backend for the
 * child image and downloads it. A static block starts BackendServer on a free port unless the
 * futurebaby.server property is already set. Photos are drawn here as PNG files with skin-toned
 * ovals. pick answers the picker dialog and the started intent, and waitFor runs the main looper
 * while network and Glide work on real threads. Native graphics mode gives bitmaps real pixels,
 * which face finding, cropping and pixel checks need.
 */
package com.nt.futurebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.nt.futurebaby.backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** babyfuture and futurebaby_result against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FutureBabyTest {

    /**
     * Set only when this class starts the server; backendDown replaces it with the restarted one.
     */
    static BackendServer backend;

    static {
        // A property already set means a server runs elsewhere, so none is started here.
        if (System.getProperty("futurebaby.server") == null) {
            try {
                // Port 0 lets the system pick a free port; baseUrl carries the chosen one.
                backend = BackendServer.start(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Publishing the address in the property checked above also keeps a later load of this
            // class from starting a second server.
            System.setProperty("futurebaby.server", backend.baseUrl());
        }
    }

    // ---- babyfuture ----

    @Test
    public void bothParentsWithOneFaceOpenTheResult() throws Exception {
        babyfuture a = Robolectric.buildActivity(babyfuture.class).setup().get();
        // Returns once babyfuture finishes, so both ids are set and the result intent is recorded.
        pickBoth(a);
        assertEquals(View.GONE, a.me.getVisibility());
        assertEquals(View.VISIBLE, a.mePhoto.getVisibility());
        // the face is cropped out of the 400x400 photo
        assertTrue(((BitmapDrawable) a.mePhoto.getDrawable()).getBitmap().getWidth() < 400);
        // Each upload got an id of its own.
        assertNotEquals(babyfuture.dadID, babyfuture.momID);
        Intent result = next(a);
        assertEquals(futurebaby_result.class.getName(), result.getComponent().getClassName());
        assertEquals(babyfuture.dadID, result.getStringExtra(ConstantsProject.DAD_ID));
        assertEquals(babyfuture.momID, result.getStringExtra(ConstantsProject.MOM_ID));
        // The child bitmap is already in babyfuture's static field when the result screen opens.
        assertNotNull(babyfuture.baby);
    }

    @Test
    public void noFaceOrTwoFacesGiveTheirAlertAndLeaveTheSlotEmpty() throws Exception {
        babyfuture a = Robolectric.buildActivity(babyfuture.class).setup().get();
        // Camera with no face, then gallery with two ovals at x 30-150 and 230-350: each gives its
        // own alert title.
        pick(a, a.me, 0, photo(0));
        waitFor(() -> "No Face Detected".equals(alertTitle()));
        pick(a, a.me, 1, photo(2));
        waitFor(() -> "Multiple Faces Detected".equals(alertTitle()));
        // After both failures the picker still shows in place of a photo and no dad id was set.
        assertEquals(View.VISIBLE, a.me.getVisibility());
        assertEquals(View.GONE, a.mePhoto.getVisibility());
        assertEquals("", babyfuture.dadID);
    }

    @Test
    public void unreachableBackendToastsAndEmptiesBothSlots() throws Exception {
        babyfuture a = Robolectric.buildActivity(babyfuture.class).setup().get();
        pickParents(a);
        // the submit request goes out 1 s after the second upload: the backend is gone by then
        backendDown(() -> waitFor(() -> ShadowToast.getLatestToast() != null));
        // The failure resets both slots to their pickers rather than closing the screen.
        assertEquals("Please try again with different image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.me.getVisibility());
        assertEquals(View.VISIBLE, a.mypartner.getVisibility());
        assertEquals(View.GONE, a.mePhoto.getVisibility());
        assertEquals(View.GONE, a.myPartnerPhoto.getVisibility());
        // Joining both ids checks that each is empty in one assertion.
        assertEquals("", babyfuture.dadID + babyfuture.momID);
        assertFalse(a.isFinishing());
    }

    @Test
    public void unloadablePickEmptyAnswerOrUnwritableFaceCloseTheLoader() throws Exception {
        babyfuture a = Robolectric.buildActivity(babyfuture.class).setup().get();
        // A .png file that holds text, so decoding fails and the loader still has to close.
        File notAnImage = File.createTempFile("note", ".png", a.getCacheDir());
        Files.write(notAnImage.toPath(), "no picture".getBytes());
        pick(a, a.me, 1, Uri.fromFile(notAnImage));
        waitFor(() -> !a.mLoader.isShowing());
        // A result with no data closes the loader at once: no waiting is needed before the check.
        pick(a, a.me, 0, null);
        assertFalse(a.mLoader.isShowing());
        // the cropped face can't be written while a file stands where its folder goes
        assertTrue(new File(a.getFilesDir(), "tempImages").createNewFile());
        pick(a, a.me, 0, photo(1));
        waitFor(() -> !a.mLoader.isShowing());
        // No failure path set an id.
        assertEquals("", babyfuture.dadID);
    }

    @Test
    public void childThatWontDownloadToastsAndFreesThePhotos() throws Exception {
        babyfuture a = Robolectric.buildActivity(babyfuture.class).setup().get();
        pickParents(a);
        // One second of looper time lets the submit request, sent 1 s after the second upload, go
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the child's URL is in, and its download waits on the main looper until the backend is gone
        for (int i = 0; babyfuture.savedDownloadedImages.isEmpty(); i++) {
            assertTrue("timed out", i < 1500);
            Thread.sleep(20);
        }
        backendDown(() -> waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("oops! something went wrong", ShadowToast.getTextOfLatestToast());
        // The photo is clickable again, so a new pick is possible after the failure.
        assertTrue(a.mePhoto.isClickable());
        assertFalse(a.isFinishing());
    }

    @Test
    public void faceWhoseDoubledBoxJustFitsIsCroppedToTwiceItsSizeWithNoWhite() throws Exception {
        // Going through splash and home builds babyfuture from the intent home really starts.
        splash s = Robolectric.buildActivity(splash.class).setup().get();
        // Two seconds covers the wait before splash starts home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next(s)).setup().get();
        home.findViewById(R.id.futureBaby_gifView).performClick();
        babyfuture a = Robolectric.buildActivity(babyfuture.class, next(home)).setup().get();
        // a 640x480 green photo, the face at x 460-580, y 140-300: its doubled box ends at the right edge
        pick(a, a.me, 0, photo(640, 480, Color.GREEN, new RectF(460, 140, 580, 300)));
        waitFor(() -> !babyfuture.dadID.isEmpty());
        Bitmap crop = bitmap(a.mePhoto);
        // Doubled around its centre (520, 220), the 120x160 face box spans x 400-640 and y 60-380:
        // 240x320 and ending exactly at the photo's right edge. Only green and the skin tone were
        // drawn, so no pixel of the crop may be white.
        assertEquals(240, crop.getWidth());
        assertEquals(320, crop.getHeight());
        for (int x = 0; x < crop.getWidth(); x++) {
            for (int y = 0; y < crop.getHeight(); y++) {
                assertNotEquals(Color.WHITE, crop.getPixel(x, y));
            }
        }
    }

    // ---- futurebaby_result ----

    @Test
    public void resultShowsTheChildAndBothParents() throws Exception {
        futurebaby_result r = openResult().get();
        // Right after setup the loader is the latest dialog, shown while the request runs.
        assertSame(r.mLoader, ShadowDialog.getLatestDialog());
        waitFor(() -> r.babyResult.getDrawable() instanceof BitmapDrawable);
        // sameAs compares pixels, not identity.
        assertTrue(bitmap(r.babyResult).sameAs(babyfuture.baby));
        // The parents are shown from babyfuture's static dad and mom bitmaps.
        assertEquals(babyfuture.dad, bitmap(r.manImage));
        assertEquals(babyfuture.mom, bitmap(r.womanImage));
        assertFalse(r.isFinishing());
    }

    @Test
    public void premiumChoicesAskForPurchaseUntilPaidThenFetchTheirImage() throws Exception {
        ActivityController<futurebaby_result> c = openResult();
        futurebaby_result r = c.get();
        waitFor(() -> r.babyResult.getDrawable() instanceof BitmapDrawable);
        // The centre pixel identifies the shown image, so later choices can be told apart from it.
        int girlBaby = center(r.babyResult);
        assertEquals(View.VISIBLE, r.lockGender.getVisibility());
        assertEquals(View.VISIBLE, r.lockYoung.getVisibility());
        assertEquals(View.VISIBLE, r.lockOld.getVisibility());

        // Unpaid, Boy asks for premium; No closes the dialog and starts nothing.
        r.boyTV.performClick();
        AlertDialog premium = ShadowAlertDialog.getLatestAlertDialog();
        premium.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !premium.isShowing());
        assertNull(next(r));
        // Old asks again, showing a new dialog.
        r.oldTV.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Young, then Yes, opens payment once the looper has run what the click queued.
        r.youngTV.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(payment.class.getName(), next(r).getComponent().getClassName());
        // Locked choices fetched nothing: only the first child is saved.
        assertEquals(1, babyfuture.savedDownloadedImages.size());

        Advertise.setPurchased(r, true);
        // Resuming reads the purchase again and drops all three locks.
        c.pause().resume();
        assertEquals(View.GONE, r.lockGender.getVisibility());
        assertEquals(View.GONE, r.lockYoung.getVisibility());
        assertEquals(View.GONE, r.lockOld.getVisibility());

        // Boy at baby age is fetched and changes the centre pixel.
        r.boyTV.performClick();
        waitFor(() -> !r.mLoader.isShowing());
        assertNotEquals(girlBaby, center(r.babyResult));
        r.youngTV.performClick();
        waitFor(() -> !r.mLoader.isShowing());
        // girl at young age is new: asked for again
        r.girlTV.performClick();
        waitFor(() -> !r.mLoader.isShowing());
        // Girl at baby age, boy at baby age, boy at young age and girl at young age make four
        // saved images.
        assertEquals(4, babyfuture.savedDownloadedImages.size());
        // girl at baby age was fetched before: its URL is shown again at once, without a request
        r.babyTV.performClick();
        assertFalse(r.mLoader.isShowing());
        // Glide loads the saved image on its own threads, so the centre pixel is polled until it
        // matches.
        waitFor(() -> center(r.babyResult) == girlBaby);
        assertEquals(4, babyfuture.savedDownloadedImages.size());
    }

    @Test
    public void failedOrUnsuccessfulAnswerToastsAndClosesTheScreen() throws Exception {
        // Starts from an empty list, as earlier tests may have filled it.
        babyfuture.savedDownloadedImages.clear();
        Intent unknown = unknownParents();
        // Ids the backend doesn't know give an answer that isn't success, so the screen toasts and
        // finishes.
        futurebaby_result r = Robolectric.buildActivity(futurebaby_result.class, unknown).setup().get();
        waitFor(r::isFinishing);
        assertEquals("oops! something went wrong", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // With the server down the request fails outright and gives the same toast.
        backendDown(() -> {
            futurebaby_result down = Robolectric.buildActivity(futurebaby_result.class, unknown).setup().get();
            waitFor(down::isFinishing);
        });
        assertEquals("oops! something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerThatTakesLongerThanTenSecondsIsWaitedFor() throws Exception {
        babyfuture.savedDownloadedImages.clear();
        // A one-face photo's file URI serves as the child the slow answer names.
        Uri child = photo(1);
        int port = backend.port();
        backendDown(() -> {
            // Bound on loopback at the stopped server's port, so the address in the property
            // reaches it.
            HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            slow.createContext("/submit", ex -> {
                try {
                    // Eleven seconds, past ten, before any answer is sent.
                    Thread.sleep(11_000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                byte[] body = ("{\"status\":\"success\",\"result\":\"" + child + "\"}").getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            slow.start();
            try {
                futurebaby_result r = Robolectric.buildActivity(futurebaby_result.class, unknownParents()).setup().get();
                // Waits for either outcome so a failure ends the wait too; the next line tells
                // which one happened.
                waitFor(() -> r.babyResult.getDrawable() instanceof BitmapDrawable || r.isFinishing());
                assertFalse(r.isFinishing());
            } finally {
                // Frees the port before backendDown restarts the server on it.
                slow.stop(0);
            }
        });
    }

    // ---- helpers ----

    /** The result screen's intent for two parent ids the backend doesn't know. */
    static Intent unknownParents() {
        // Girl, baby age and happy are the choices the request carries with the two ids.
        return new Intent().putExtra(ConstantsProject.DAD_ID, "x").putExtra(ConstantsProject.MOM_ID, "y")
                .putExtra(ConstantsProject.GENDER_VALUE_KEY, ConstantsProject.GENDER_VALUE_GIRL)
                .putExtra(ConstantsProject.AGE_VALUE_KEY, ConstantsProject.AGE_VALUE_BABY)
                .putExtra(ConstantsProject.SMILE_VALUE_KEY, ConstantsProject.SMILE_VALUE_HAPPY);
    }

    /** Opens futurebaby_result with the intent babyfuture starts once both parents are in. */
    static ActivityController<futurebaby_result> openResult() throws Exception {
        babyfuture a = Robolectric.buildActivity(babyfuture.class).setup().get();
        pickBoth(a);
        // Built from the intent babyfuture itself recorded.
        return Robolectric.buildActivity(futurebaby_result.class, next(a)).setup();
    }

    static void pickBoth(babyfuture a) throws Exception {
        pickParents(a);
        waitFor(a::isFinishing);  // babyfuture finishes once it starts the result
    }

    /** Picks a one-face photo for each parent and waits until both uploads have their ids. */
    static void pickParents(babyfuture a) throws Exception {
        // The mom upload waits until the dad id is in.
        pick(a, a.me, 0, photo(1));
        waitFor(() -> !babyfuture.dadID.isEmpty());
        pick(a, a.mypartner, 1, photo(1));
        waitFor(() -> !babyfuture.momID.isEmpty());
    }

    /** Taps the picker, chooses Camera (0) or Gallery (1) and answers the started intent with the photo, or no data. */
    static void pick(babyfuture a, ImageView picker, int option, Uri photo) {
        picker.performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Both labels are checked, so options 0 and 1 can't quietly mean the other source.
        assertEquals("Camera", options.getListView().getAdapter().getItem(0));
        assertEquals("Gallery", options.getListView().getAdapter().getItem(1));
        options.getListView().performItemClick(null, option, option);
        Intent started = next(a);
        assertEquals(option == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, started.getAction());
        // receiveResult delivers RESULT_OK for the started intent; null data stands for a picker
        // that returned nothing.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, photo == null ? null : new Intent().setData(photo));
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** A 400x400 blue photo with the given number of skin-toned face ovals. */
    static Uri photo(int faces) throws Exception {
        RectF[] ovals = new RectF[faces];
        for (int i = 0; i < faces; i++) {
            // One face sits at x 140-260, centred in the 400 px width; with more faces each steps
            // 200 px right from x 30.
            float x = faces == 1 ? 140 : 30 + 200 * i;
            ovals[i] = new RectF(x, 100, x + 120, 260);
        }
        return photo(400, 400, Color.BLUE, ovals);
    }

    /** A photo of the given size and background with a skin-toned oval in each face box. */
    static Uri photo(int width, int height, int background, RectF... faces) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(background);
        Paint skin = new Paint();
        skin.setColor(0xFFE0AC8C);
        for (RectF face : faces) {
            canvas.drawOval(face, skin);
        }
        // Saved under the app's cache directory and returned as a file URI a picker result can
        // carry.
        File file = File.createTempFile("face", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static String alertTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null until an alert has been shown, so waitFor can poll before one appears.
        return d == null ? null : String.valueOf(shadowOf(d).getTitle());
    }

    static Bitmap bitmap(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    static int center(ImageView v) {
        Bitmap b = bitmap(v);
        // The centre pixel is enough to tell the child images apart.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Stops the backend stand-in, runs the step, then starts it again on the same port. */
    static void backendDown(Step step) throws Exception {
        // The port is saved first so the restart reuses it and the address in the property stays
        // valid; finally restarts the server even when the step fails.
        int port = backend.port();
        backend.stop();
        try {
            step.run();
        } finally {
            backend = BackendServer.start(port);
        }
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs the main looper (and its clock) until the condition holds; network and Glide run on real threads. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        // Thirty seconds at most. Each round advances the looper clock 100 ms, running delayed
        // tasks then due, and sleeps 20 ms of real time for the other threads.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
