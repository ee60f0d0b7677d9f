/*
 * Decodes JPEG bytes in two passes. The first reads only the size to choose a power-of-two sample
 * size, and the second decodes the scaled bitmap. That bitmap is compressed to JPEG at QUALITY and
 * decoded once more, and the callback runs synchronously on the calling thread.
 */
package com.dalverix.studybuddy.student.utils.cameraview.processing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns the JPEG bytes of a captured picture into a smaller bitmap: it is decoded at no more than
 * MAX_SIDE pixels on its longer side and passed once through JPEG compression.
 */
public class ImageProcessor {

    public interface Callback {
        void onProcessed(Bitmap compressedBitmap);
    }

    private static final int MAX_SIDE = 1600;
    private static final int QUALITY = 80;

    /** Calls back with the compressed bitmap; bytes that do not decode give no call. */
    public static void process(byte[] data, Callback callback) {
        if (data == null) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        // Example: 4000 x 3000 gives 4000 > 1600, then 2000 > 1600, then 1000, so inSampleSize is
        // 4. Bytes whose bounds cannot be read leave the size at -1, and the loop never runs.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (decoded == null) return;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        decoded.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        byte[] compressed = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(compressed, 0, compressed.length);
        // If the recompressed bytes fail to decode, the scaled bitmap is passed on instead.
        callback.onProcessed(result != null ? result : decoded);
    }
}
