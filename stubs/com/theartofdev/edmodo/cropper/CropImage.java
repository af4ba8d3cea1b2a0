// Stand-in for the image cropper library, which no registry serves.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Mimics the cropper's entry points: activity(uri).start opens the local crop screen for result,
 * and getActivityResult wraps the returned intent.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data);
    }

    public static final class ActivityBuilder {
        private final Uri uri;

        ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            // The guidelines are ignored here, while the library's builder keeps them for its crop
            // overlay.
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).setData(uri), 203);
        }
    }

    public static final class ActivityResult extends Intent {

        ActivityResult(Intent data) {
            super(data);
        }

        public Uri getUri() {
            return getData();
        }

        public Exception getError() {
            return (Exception) getSerializableExtra("error");
        }
    }
}
