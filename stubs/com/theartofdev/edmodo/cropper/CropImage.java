// Stand-in for Android Image Cropper's CropImage (com.theartofdev.edmodo:android-image-cropper),
// which no registry serves. Written from the app's call sites: activity(uri) with its setters,
// getIntent(context), getActivityResult(data).getUri() and CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
// The crop is done by CropImageActivity.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_ASPECT_X = "com.theartofdev.edmodo.cropper.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.theartofdev.edmodo.cropper.ASPECT_Y";
    static final String EXTRA_FIXED = "com.theartofdev.edmodo.cropper.FIXED";
    static final String EXTRA_ICON_COLOR = "com.theartofdev.edmodo.cropper.ICON_COLOR";
    static final String EXTRA_CROP_ICON = "com.theartofdev.edmodo.cropper.CROP_ICON";
    static final String EXTRA_RESULT = "com.theartofdev.edmodo.cropper.RESULT";

    /** Result code of the crop activity when the image could not be read or written. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result the crop activity returned, or null when there is no data. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectX = 1;
        private int aspectY = 1;
        private boolean fixAspectRatio = false;
        private int menuIconColor = 0;
        private int cropButtonIcon = 0;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Crops to aspectX:aspectY; setting a ratio also fixes it. */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            this.fixAspectRatio = true;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public ActivityBuilder setActivityMenuIconColor(int color) {
            this.menuIconColor = color;
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonIcon(int drawableRes) {
            this.cropButtonIcon = drawableRes;
            return this;
        }

        /** This stand-in has no rotation controls, so the setting has no effect. */
        public ActivityBuilder setAllowCounterRotation(boolean allow) {
            return this;
        }

        /** This stand-in has no zoom, so the setting has no effect. */
        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_FIXED, fixAspectRatio);
            intent.putExtra(EXTRA_ICON_COLOR, menuIconColor);
            intent.putExtra(EXTRA_CROP_ICON, cropButtonIcon);
            return intent;
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The file:// uri of the cropped JPEG in the cache directory. */
        public Uri getUri() {
            return uri;
        }
    }
}
