/*
 * Predicts the size a fitted image will have, from file bounds alone and without decoding any
 * pixels.
 */
package com.seltafen.beautycamera.photoactivity;

import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

public class BitmapResizer {

    /**
     * Size the image gets when fitted within maxSize (longest side at most maxSize, aspect kept),
     * read from the file's bounds only. Returns null when the file is not an image.
     */
    public static Point decodeFileSize(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // min caps the scale at 1 so nothing is enlarged. A 600x800 file with maxSize 400 gives
        // 0.5 and 300x400; with maxSize 1000 it gives 1.25, capped to 1, so 600x800.
        float scale = Math.min(1f, (float) maxSize / Math.max(options.outWidth, options.outHeight));
        return new Point(Math.round(options.outWidth * scale), Math.round(options.outHeight * scale));
    }
}
