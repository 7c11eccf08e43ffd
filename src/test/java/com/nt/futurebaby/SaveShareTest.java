package com.nt.futurebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.nt.futurebaby.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Job 8: download and share a picture of the screen on the three screens that offer it. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    private static final String PICTURES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/";

    @BeforeClass
    public static void setUpClass() throws Exception {
        // futurebaby_result loads ConstantsProject, which reads the server setting once per JVM.
        if (System.getProperty("futurebaby.server") == null) {
            System.setProperty("futurebaby.server", BackendServer.start(0).baseUrl());
        }
        // Robolectric's fake media provider rejects the "image/*" type the screens insert with
        // ("Unsupported MIME type"); without it the resolver records each insert and writes to
        // the streams a test registers.
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @AfterClass
    public static void tearDownClass() {
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    @Before
    public void setUp() {
        BillingClient.reset();
        Advertise.setPurchased(RuntimeEnvironment.getApplication(), true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Intent resultIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), futurebaby_result.class)
                .putExtra(ConstantsProject.DAD_ID, "").putExtra(ConstantsProject.MOM_ID, "");
    }

    /**
     * Download, then share, then a download the pictures store can't open (Robolectric has no
     * media provider: only the Uris given a stream here can be written).
     */
    private static void saveShareAndFail(Activity a, int download, int share, int layout) throws Exception {
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream(), shared = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(PICTURES + 1), saved);
        resolver.registerOutputStream(Uri.parse(PICTURES + 2), shared);

        a.findViewById(download).performClick();
        idle();
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name, name.matches("future_baby\\d+\\.jpg"));
        assertEquals("DCIM/" + name, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(saved.toByteArray()));
        View shot = a.findViewById(layout);
        assertEquals(shot.getWidth() + "x" + shot.getHeight(), jpeg.getWidth() + "x" + jpeg.getHeight());
        assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast());

        a.findViewById(share).performClick();
        idle();
        assertTrue(shared.size() > 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(PICTURES + 2), send.getParcelableExtra(Intent.EXTRA_STREAM));

        a.findViewById(download).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image processing Failed with error"));
    }

    @Test
    public void babyName() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.babyName_gifView).performClick();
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
        like_parent.babyUri = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Activity a = Robolectric.buildActivity(likeparent_result.class).setup().get();
        saveShareAndFail(a, R.id.downloadImage_lp_result, R.id.shareImage_lp_result, R.id.constarintLayout_likeParent_result);
    }

    @Test
    public void nothingIsSavedWhileTheLayoutHasNoSize() {
        // Created and resumed but never shown, so the layout was never measured.
        Activity a = Robolectric.buildActivity(futurebaby_result.class, resultIntent()).create().start().resume().get();
        a.findViewById(R.id.downloadImage_fb_result).performClick();
        idle();
        assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("TAG").stream()
                .anyMatch(l -> l.msg.equals("onFailure: failed..." + ViewScreenshot.ERROR_NO_SIZE)));
    }
}
