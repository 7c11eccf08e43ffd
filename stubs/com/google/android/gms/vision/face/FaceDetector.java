// Stand-in for Play services vision's FaceDetector (not the real library): each separate region of
// skin-toned pixels big enough to be a face is one Face, with the region's bounding box.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {

    public static final int ALL_LANDMARKS = 1;
    public static final int ACCURATE_MODE = 1;

    private static final int GRID = 128;              // the scan grid is at most this many cells a side
    private static final float MIN_AREA = 0.02f;      // a face covers at least 2% of the image

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int step = Math.max(1, (Math.max(w, h) + GRID - 1) / GRID);
        int gw = (w + step - 1) / step, gh = (h + step - 1) / step;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] skin = new boolean[gw * gh];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                skin[gy * gw + gx] = isSkin(pixels[gy * step * w + gx * step]);
            }
        }
        int[] stack = new int[gw * gh];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start]) continue;
            // iterative 4-neighbour flood fill, clearing the cells it takes
            int top = 0, count = 0;
            int minX = gw, minY = gh, maxX = -1, maxY = -1;
            stack[top++] = start;
            skin[start] = false;
            while (top > 0) {
                int c = stack[--top];
                int x = c % gw, y = c / gw;
                count++;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                if (x > 0 && skin[c - 1]) { skin[c - 1] = false; stack[top++] = c - 1; }
                if (x < gw - 1 && skin[c + 1]) { skin[c + 1] = false; stack[top++] = c + 1; }
                if (y > 0 && skin[c - gw]) { skin[c - gw] = false; stack[top++] = c - gw; }
                if (y < gh - 1 && skin[c + gw]) { skin[c + gw] = false; stack[top++] = c + gw; }
            }
            if (count >= MIN_AREA * gw * gh) {
                float left = minX * step, topY = minY * step;
                float right = Math.min(w, (maxX + 1) * step), bottom = Math.min(h, (maxY + 1) * step);
                faces.append(faces.size(), new Face(left, topY, right - left, bottom - topY));
            }
        }
        return faces;
    }

    // The scan holds nothing between calls, so there is nothing to free.
    public void release() {
    }

    /** The common YCbCr skin rule: Cb in 77..127 and Cr in 133..173, on an opaque pixel. */
    private static boolean isSkin(int argb) {
        if ((argb >>> 24) < 128) return false;
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        // Tracking, landmarks and mode change nothing for the single stills the app scans.
        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
