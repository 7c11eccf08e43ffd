// Stand-in for Play services vision's Face (not the real library): a found face's bounding box in
// bitmap pixels.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {
    private final PointF position;
    private final float width, height;

    Face(float left, float top, float width, float height) {
        position = new PointF(left, top);
        this.width = width;
        this.height = height;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
