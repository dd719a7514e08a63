/*
 * Static helpers for the cache code, wrapping platform calls for bitmap size, cache directory,
 * memory class and HTTP keep-alive.
 */
package com.elvedex.ycwb.io.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.File;

/**
 * Small helpers for the image cache classes.
 */
public class Utils {

    /**
     * Private, so the class cannot be instantiated from outside.
     */
    private Utils() {
    }

    /**
     * Before Froyo, HttpURLConnection could reuse a broken pooled connection, so keep-alive is
     * turned off there. On newer releases this does nothing.
     */
    public static void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * The size of a bitmap in bytes, as counted by the memory cache.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // getByteCount is row bytes times height, e.g. 4 bytes a pixel for ARGB_8888, so a 250 x
        // 200 bitmap counts 200000 bytes.
        return bitmap.getByteCount();
    }

    /**
     * The app's external cache directory, or null when external storage is not available.
     */
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * The approximate per-application memory limit of this device, in megabytes.
     */
    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
    }
}
