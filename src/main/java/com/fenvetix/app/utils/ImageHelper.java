package com.fenvetix.app.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageHelper {

    /**
     * The largest power of two that the image can be divided by and still be at least the target
     * size in both directions; 1 when it is already that small. Meant for inSampleSize.
     */
    public static int findLargestPowerOfTwoFactor(int width, int height, int targetWidth, int targetHeight) {
        int factor = 1;
        while (width / (factor * 2) >= targetWidth && height / (factor * 2) >= targetHeight) {
            factor *= 2;
        }
        return factor;
    }

    /**
     * A copy of the bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
