/*
 * Creates private image files for the camera and turns file URIs into paths.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class ImageFileManager {

    private final Context context;

    public ImageFileManager(Context context) {
        this.context = context;
    }

    public File createImageFile() {
        File folder = new File(context.getFilesDir(), "images");
        folder.mkdirs();
        try {
            // createTempFile inserts a generated part between prefix and suffix, as in
            // IMG_123.jpg. An IOException becomes an unchecked IllegalStateException.
            return File.createTempFile("IMG_", ".jpg", folder);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getRealPathFromUri(Uri uri) {
        return uri.getPath();
    }
}
