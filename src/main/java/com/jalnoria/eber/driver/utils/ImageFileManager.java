package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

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
            return File.createTempFile("IMG_", ".jpg", folder);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getRealPathFromUri(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
