/*
 * Two helpers for uploads: JPEG-encoding a bitmap into bytes at quality 80, and decoding a file
 * downscaled by a power-of-two sample size. The decode first reads only the image bounds, then
 * decodes for real with the chosen sample size.
 */
package com.garmelin.sayedaty.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Shrinks pictures before they are uploaded.
 */
public class CompressImage {

    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** Decodes the file at a sample size that keeps it at least width x height. */
    public static Bitmap decodeSampledBitmap(File file, int width, int height) {
        String path = file.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are decoded; the call only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles only while the next halving still meets both minimums. For example, 4000x3000
        // with 1000x1000 requested: 2 gives 2000x1500 and passes, 4 gives 1000x750 and fails on
        // height, so the sample size stays 2.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
