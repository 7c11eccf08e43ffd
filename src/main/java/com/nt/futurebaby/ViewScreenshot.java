package com.nt.futurebaby;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Renders a view as it is on screen into a bitmap for the save and share buttons.
 */
public class ViewScreenshot {
    /** The view has not been laid out yet, so there is nothing to draw. */
    public static final int ERROR_NO_SIZE = 1;

    public interface PostTake {
        void onSuccess(Bitmap bitmap);

        void onFailure(int error);
    }

    public void take(View view, Activity activity, PostTake postTake) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            postTake.onFailure(ERROR_NO_SIZE);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        postTake.onSuccess(bitmap);
    }
}
