// Stand-in for the drjacky image picker library (not the real library): builds the intent for the
// device's camera or gallery app, which answers with the picked image's Uri. No crop screen.
package com.github.drjacky.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class ImagePicker {

    public static final int RESULT_ERROR = 64;
    public static final String EXTRA_ERROR = "imagepicker.extra.error";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder with(Activity activity) {
            return new Builder();
        }

        public String getError(Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            return error != null ? error : "Unknown Error!";
        }
    }

    public static final class Builder {
        private boolean cameraOnly;
        private String[] mimeTypes = new String[0];

        // The crop screen and the resize are not rebuilt: the picked image comes back as it is.
        public Builder crop() {
            return this;
        }

        public Builder cropSquare() {
            return this;
        }

        public Builder maxResultSize(int width, int height, boolean keepRatio) {
            return this;
        }

        public Builder cameraOnly() {
            cameraOnly = true;
            return this;
        }

        public Builder galleryOnly() {
            cameraOnly = false;
            return this;
        }

        public Builder galleryMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        public Builder setOutputFormat(Bitmap.CompressFormat format) {
            return this;
        }

        public Intent createIntent() {
            if (cameraOnly) {
                return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            return intent;
        }
    }
}
