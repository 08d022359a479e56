/*
 * Decodes an image file for editing within a size limit. It reads only the header for the
 * dimensions, decodes at the sample size Utility.calculateInSampleSize chooses, and makes a
 * second, exactly scaled bitmap only when the decoded one is still larger than maxSize.
 */
package com.seltafen.beautycamera.imagesavelib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seltafen.beautycamera.photoactivity.Utility;

public class ImageUtility {

    /**
     * Decodes with a sample size first (cheap on memory), then scales exactly so the longest side
     * is at most maxSize. Returns null when the file is not an image.
     */
    public static Bitmap decodeBitmapFromFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When decodeFile cannot read the file, it leaves the bounds at -1.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = Utility.calculateInSampleSize(options, maxSize, maxSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Example: a 600x800 file with maxSize 400 gives a scale of 400 / 800 = 0.5 and a result
        // of 300x400. A scale of 1 or more returns the decode as is, so images are never enlarged.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // The sampled bitmap is not needed once the scaled one exists, so its pixels are freed
        // early.
        bitmap.recycle();
        return scaled;
    }
}
