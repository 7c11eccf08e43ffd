/*
 * Tests Download and Share on baby_name, futurebaby_result and likeparent_result through one
 * helper. The helper saves a picture of the screen, checks it in the pictures store by name,
 * folder and size, and checks that Share sends the newest stored image. It then checks that a save
 * fails when FullStore replaces the store. One more test shows that an unmeasured layout saves
 * nothing and only logs. setUp marks the app paid, so the like-parent result shows its content
 * rather than the lock.
 */
package com.nt.futurebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Download and share a picture of the screen on the three screens that offer it. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    /** A pictures store that takes no more images: every insert answers null. */
    public static class FullStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        /**
         * Answering null to every insert is what makes the app's save report failure.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        BillingClient.reset();
        // The like-parent result keeps its content hidden under a lock unless the app is paid.
        Advertise.setPurchased(RuntimeEnvironment.getApplication(), true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Intent resultIntent() {
        // futurebaby_result gets empty dad and mom ids, which is enough for it to open.
        return new Intent(RuntimeEnvironment.getApplication(), futurebaby_result.class)
                .putExtra(ConstantsProject.DAD_ID, "").putExtra(ConstantsProject.MOM_ID, "");
    }

    /** The newest image in the pictures store: its name, its folder and its bytes. */
    private static String[] newest(Activity a) throws Exception {
        // Sorting by _ID descending makes the first row the image inserted last.
        try (Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.RELATIVE_PATH}, null, null, MediaStore.MediaColumns._ID + " DESC")) {
            assertTrue(c.moveToFirst());
            return new String[]{c.getString(1), c.getString(2),
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)).toString()};
        }
    }

    private static int openFiles() {
        // Counts this process's open file descriptors through /proc, so the check works only on
        // Linux.
        return new File("/proc/self/fd").list().length;
    }

    /** Download, then share, then a download into a pictures store that takes no more images. */
    private static void saveShareAndFail(Activity a, int download, int share, int layout) throws Exception {
        a.findViewById(download).performClick();
        idle();
        String[] saved = newest(a);
        // A saved name is future_baby, then digits, then .jpg; the folder is DCIM.
        assertTrue(saved[0], saved[0].matches("future_baby\\d+\\.jpg"));
        assertEquals("DCIM", saved[1]);
        BufferedImage jpeg = ImageIO.read(a.getContentResolver().openInputStream(Uri.parse(saved[2])));
        View shot = a.findViewById(layout);
        // The JPEG must be exactly the size of the layout it was taken from.
        assertEquals(shot.getWidth() + "x" + shot.getHeight(), jpeg.getWidth() + "x" + jpeg.getHeight());
        assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast());

        // Comparing the descriptor count before and after Share proves that writing the shared
        // image leaves no stream open.
        int open = openFiles();
        a.findViewById(share).performClick();
        idle();
        assertEquals("the image file is closed once written", open, openFiles());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Share stores its own image, which is why the stream equals the newest store entry, not
        // the one Download made.
        assertEquals(newest(a)[2], stream.toString());
        assertTrue(a.getContentResolver().openInputStream(stream).read() != -1);

        // This replaces the pictures store for the rest of the test, so only the last download
        // meets a store that refuses inserts.
        Robolectric.setupContentProvider(FullStore.class, MediaStore.AUTHORITY);
        a.findViewById(download).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image processing Failed with error"));
    }

    @Test
    public void babyName() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.babyName_gifView).performClick();
        // baby_name is reached through the home tile, so it gets the intent the app really sends.
        Activity a = Robolectric.buildActivity(baby_name.class, shadowOf(home).getNextStartedActivity()).setup().get();
        saveShareAndFail(a, R.id.downloadImage_bn_result, R.id.shareImage_bn_result, R.id.constarintLayout_babyName);
    }

    @Test
    public void futureBabyResult() throws Exception {
        Activity a = Robolectric.buildActivity(futurebaby_result.class, resultIntent()).setup().get();
        saveShareAndFail(a, R.id.downloadImage_fb_result, R.id.shareImage_fb_result, R.id.constarintLayout_futurebaby_result);
    }

    @Test
    public void likeParentResult() throws Exception {
        // likeparent_result reads its picture only from this static field.
        like_parent.babyBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Activity a = Robolectric.buildActivity(likeparent_result.class).setup().get();
        saveShareAndFail(a, R.id.downloadImage_lp_result, R.id.shareImage_lp_result, R.id.constarintLayout_likeParent_result);
    }

    @Test
    public void nothingIsSavedWhileTheLayoutHasNoSize() {
        // Created and resumed but never shown, so the layout was never measured.
        Activity a = Robolectric.buildActivity(futurebaby_result.class, resultIntent()).create().start().resume().get();
        a.findViewById(R.id.downloadImage_fb_result).performClick();
        idle();
        try (Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Nothing is inserted, no toast is shown, and only a log line under the tag TAG
            // records the failure.
            assertEquals(0, c.getCount());
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("TAG").stream()
                .anyMatch(l -> l.msg.equals("onFailure: failed..." + ViewScreenshot.ERROR_NO_SIZE)));
    }
}
