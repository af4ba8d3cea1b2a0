/*
 * Background task that re-encodes an image as JPEG at quality 50 into the cache directory and
 * hands the resulting path to a listener on the main thread.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private ImageCompressionListener listener;

    public interface ImageCompressionListener {
        void onImageCompression(String compressFilePath);
    }

    public ImageCompressTask(Context context) {
        this.context = context;
    }

    /**
     * Must be set before execute, since onPostExecute calls the listener unconditionally.
     */
    public void setImageCompressionListener(ImageCompressionListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... paths) {
        // Only the first path is used. For example, /x/cropped_a.png becomes
        // compressed_cropped_a.png in the cache directory, holding JPEG data despite the name.
        File file = new File(context.getCacheDir(), "compressed_" + new File(paths[0]).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            BitmapFactory.decodeFile(paths[0]).compress(Bitmap.CompressFormat.JPEG, 50, out);
            return file.getPath();
        } catch (IOException e) {
            AppLogger.handleException("ImageCompressTask", e);
            // On a write error the original path is returned, so the listener still gets a file to
            // upload.
            return paths[0];
        }
    }

    @Override
    protected void onPostExecute(String path) {
        listener.onImageCompression(path);
    }
}
