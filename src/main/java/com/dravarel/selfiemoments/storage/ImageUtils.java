package com.dravarel.selfiemoments.storage;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the home screen pictures.
 */
public class ImageUtils {

    /**
     * Scales the bitmap to the given width, keeping its aspect ratio.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
