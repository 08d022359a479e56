/*
 * Resolves the Uri from a gallery pick into a file path the editor can open. getImageFromIntent
 * tries, in order, a file Uri's own path, the MediaStore DATA column when that file is readable,
 * and a copy of the stream in the cache directory. On success it stores the path and calls the
 * listener; on failure it shows a toast and does not call the listener. setListener must be called
 * before any successful pick.
 */
package com.seltafen.beautycamera.imagesavelib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.seltafen.beautycamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the gallery picker's result into a file path (selectedImagePath) and tells the listener
 * that an image was chosen.
 */
public class ImageLoader {

    public interface ImageLoaded {
        void callFileSizeAlertDialogBuilder();
    }

    /**
     * Set by every pick that has data, and null when resolution fails.
     */
    public String selectedImagePath;
    private final Activity activity;
    private ImageLoaded listener;

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ImageLoaded listener) {
        this.listener = listener;
    }

    public void getImageFromIntent(Intent data) {
        // A cancelled pick gives no data: nothing was chosen.
        if (data == null || data.getData() == null) {
            return;
        }
        // Overwrites any earlier path, even if this resolution then fails.
        selectedImagePath = getPath(data.getData());
        // Null only when the query gave no readable path and the stream copy threw IOException.
        if (selectedImagePath == null) {
            Toast.makeText(activity, R.string.save_image_lib_loading_error_message, Toast.LENGTH_LONG).show();
            return;
        }
        // The listener is called only once a path is known.
        listener.callFileSizeAlertDialogBuilder();
    }

    private String getPath(Uri uri) {
        // A file Uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks for the DATA column only; it holds a file path when the provider has one.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            // moveToFirst is false for an empty cursor, which leaves path null.
            String path = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            // A path can be listed yet unreadable, so that case also falls through to copying.
            if (path != null && new File(path).canRead()) {
                return path;
            }
        }
        // No readable file behind the Uri (a cloud or document provider, or newer storage rules):
        // the editor needs a path, so the stream is copied into the cache.
        File file = new File(activity.getCacheDir(), "picked_image");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            // A partly written cache file may remain; the caller shows the loading-error toast.
            return null;
        }
    }
}
