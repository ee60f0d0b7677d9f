/*
 * Writes one bitmap to the app's private files directory under a fixed name, with no state kept
 * between calls. The caller supplies the context that gives the files directory.
 */
package com.dalverix.studybuddy.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps a copy of the signed-in user's profile picture in the app's files.
 */
public class BitmapUtils {

    private static final String PROFILE_IMAGE = "profile_image.jpg";

    /**
     * Writes the picture as JPEG to the app's files directory, replacing the last one. A failed
     * write is only printed.
     */
    public static void saveProfileImage(Context context, Bitmap bitmap) {
        // A null bitmap returns early and leaves any earlier file untouched.
        if (bitmap == null) {
            return;
        }
        // A non-appending stream truncates the old file at quality 90, and try-with-resources
        // closes it even when compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), PROFILE_IMAGE))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
