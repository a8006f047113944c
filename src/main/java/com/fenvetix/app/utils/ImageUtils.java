/*
 * Bitmap helpers for loading, cropping, resizing and rotating photos. scale decodes a URI in two
 * passes: one for bounds, then one with a power-of-two sample size. makeSquare crops around the
 * center, and scaleMax and scaleMin resize while keeping the aspect ratio. rotateIfNecessary
 * applies a rotation such as the one getRotationInDegrees reads from EXIF. Methods with a
 * recyleSrc flag recycle the source only when they made a new bitmap; in that case the source must
 * not be used afterward.
 */
package com.fenvetix.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static Bitmap scale(Context ctxt, Uri uri, int maxSize) throws java.io.IOException {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        o.inJustDecodeBounds = true;
        InputStream is = ctxt.getContentResolver().openInputStream(uri);
        BitmapFactoryInstrumentation.decodeStream(is, null, o);
        // The first stream is used up, so a second one is opened below for the real decode.
        is.close();

        int scale = 1;
        if (o.outHeight > maxSize || o.outWidth > maxSize) {
            // Takes log base 0.5 of maxSize over the larger side, rounds it, and raises 2 to that
            // power. For example, 4000 px with maxSize 1000 gives a ratio of 0.25, an exponent of
            // 2 and a scale of 4, which decodes about 1000 px. Because of the rounding, the
            // decoded side can end up above or below maxSize: 2500 px gives a scale of 2, which
            // decodes 1250 px.
            scale = (int)Math.pow(2, (int) Math.round(Math.log(maxSize / (double)Math.max(o.outHeight, o.outWidth)) / Math.log(0.5) ) );
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The decoder keeps one of every scale pixels along each side.
        o2.inSampleSize = scale;
        is = ctxt.getContentResolver().openInputStream(uri);
        Bitmap b = BitmapFactoryInstrumentation.decodeStream(is, null, o2);
        is.close();

        return b;
    }


    /**
     * So basically Passing in a srcBitmap will return a Bitmap with l*l pixels where l = min(height, width) and the image is centered
     * in the frame.
     * @param srcBitmap
     * @return Cropped Bitmap srcBitmap Ex. srcBitmap 3264*2448 (WxH) -
     * get back a Bitmap with 2448*2448 pixels
     */
    public static Bitmap makeSquare(Bitmap srcBitmap) {
        //Toss out the side parts to make a square center image
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        int sqXCoord = 0;
        int sqYCoord = 0;
        int widthDiff = 0;
        int heightDiff = 0;
        // Equal sides go to the else branch with zero difference, so the whole bitmap is the crop
        // area.
        if ( height > width ) {
            heightDiff = srcBitmap.getHeight() - srcBitmap.getWidth();
            sqYCoord = heightDiff / 2;
        }
        else {
            widthDiff = srcBitmap.getWidth() - srcBitmap.getHeight();
            // For example, 3264x2448 gives widthDiff 816 and an x offset of 408, and the crop is
            // 2448x2448. With an odd difference, the extra pixel is dropped from the right or
            // bottom edge.
            sqXCoord = widthDiff / 2;
        }
        return (Bitmap.createBitmap(srcBitmap, sqXCoord, sqYCoord, srcBitmap.getWidth() - widthDiff, srcBitmap.getHeight() - heightDiff));
    }

    /**
     * Maintains the ratio of the width to the height but scales the larger side to fit into the
     * specified size
     */
    public static Bitmap scaleMax(Bitmap src, int maxSize, boolean recyleSrc) {
        // For example, 4000x3000 with maxSize 1000 gives an aspect of 1.333, so the size becomes
        // 1000x750. The int casts truncate.
        float aspect = ((float)src.getWidth()) / ((float)src.getHeight());
        int width = src.getWidth();
        int height = src.getHeight();
        boolean doScale = false;

        // A square larger than maxSize takes this first branch and becomes maxSize by maxSize.
        if (width >= height && width > maxSize) {
            width = maxSize;
            height = (int)((1.0f/aspect) * width);
            doScale = true;
        }
        else if (height >= width && height > maxSize) {
            height = maxSize;
            width = (int) (height * aspect);
            doScale = true;
        }

        Bitmap bitmap;
        if (doScale) {
            bitmap = Bitmap.createScaledBitmap(src,width,height,false);
            if (recyleSrc) {
                src.recycle();
            }
        }
        else {
            // When no scaling is needed, the same src object is returned and it is never recycled.
            bitmap = src;
        }
        return bitmap;
    }

    /**
     * Scales so the smaller side equals minSize when that side exceeds minSize. For example,
     * 4000x3000 with minSize 600 becomes 800x600, and an image whose smaller side is already at
     * most minSize is returned unchanged.
     */
    public static Bitmap scaleMin(Bitmap src, int minSize, boolean recyleSrc) {
        float aspect = ((float)src.getWidth()) / ((float)src.getHeight());
        int width = src.getWidth();
        int height = src.getHeight();
        boolean doScale = false;

        if (width <= height && width > minSize) {
            width = minSize;
            height = (int)((1.0f/aspect) * width);
            doScale = true;
        }
        else if (height <= width && height > minSize) {
            height = minSize;
            width = (int) (height * aspect);
            doScale = true;
        }

        Bitmap bitmap;
        if (doScale) {
            bitmap = Bitmap.createScaledBitmap(src,width,height,false);
            if (recyleSrc) {
                src.recycle();
            }
        }
        else {
            bitmap = src;
        }
        return bitmap;
    }

    public static Bitmap rotateIfNecessary(Bitmap src, int rotation, boolean recyleSrc) {
        Bitmap bitmap;
        if (rotation != 0) {
            System.gc(); // try to free up some memory
            Matrix matrix = new Matrix();
            matrix.preRotate(rotation);
            // Filtering smooths the rotated pixels; for 90 or 270 degrees, the output's width and
            // height are swapped.
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                    src.getHeight(), matrix, true);

            if (recyleSrc) {
                src.recycle();
            }

        }
        else {
            bitmap = src;
        }

        return bitmap;
    }

    /**
     * Reads the EXIF orientation from a file path and throws IOException when the file cannot be
     * read. Orientations other than the three plain rotations, including flips and undefined
     * values, map to 0.
     */
    public static int getRotationInDegrees(String filePath) throws IOException {
        ExifInterface exif = new ExifInterface(filePath);
        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int rotationInDegrees = 0;

        switch (rotation) {
            case ExifInterface.ORIENTATION_ROTATE_90: rotationInDegrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: rotationInDegrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: rotationInDegrees = 270; break;
            default:
                // can't know the rotation!  let's just do nothing...
                break;
        }

        return rotationInDegrees;
    }
}
