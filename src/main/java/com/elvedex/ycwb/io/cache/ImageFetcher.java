package com.elvedex.ycwb.io.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.utils.Encoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A simple subclass of {@link ImageResizer} that fetches and resizes images
 * fetched from a URL.
 */
public class ImageFetcher extends ImageResizer {
    private static final String TAG = "ImageFetcher";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. This is the size limit passed when the http disk cache
     * is opened.
     */
    private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB
    public static final String HTTP_CACHE_DIR = "http";

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        init(context);
    }

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
        init(context);
    }

    private void init(Context context) {
        checkConnection(context);
    }

    /**
     * This only logs when no network is active or connecting. Construction goes on either way, and
     * a later download then fails on its own.
     */
    private void checkConnection(Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            L
                    .e(TAG, "checkConnection - no connection found");
        }
    }

    /**
     * The main process method, which will be called by the ImageWorker in the
     * AsyncTask background thread.
     * 
     * @param data
     *            The data to load the bitmap, in this case, a regular http URL
     * @return The downloaded and resized bitmap
     */
    private Bitmap processBitmap(String data) {
        Bitmap bitmap = null;

        File f = null;
        f = downloadBitmap(mContext, data);

        // f is null for an empty URL or a failed download. The result is then null rather than an
        // exception.
        if (f != null) {
            // Return a sampled down version
            bitmap = decodeSampledBitmapFromFile(f.toString(), mImageWidth,
                    mImageHeight);

        }

        return bitmap;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // String.valueOf turns a null data into the text "null", which is not empty. It is
        // therefore handled as a URL string rather than as empty input.
        return processBitmap(String.valueOf(data));
    }

    /**
     * Download a bitmap from a URL into the http disk cache, unless it is
     * already cached there.
     * 
     * @param urlString
     *            The URL to fetch
     * @return the cache file, or null if the URL is empty or the download failed
     */
    public static File downloadBitmap(Context context, String urlString) {
        File cacheFile = null;
        // For an empty or null URL nothing is opened and null is returned.
        if (!TextUtils.isEmpty(urlString)) {

            final File cacheDir = DiskLruCache.getDiskCacheDir(context,
                    HTTP_CACHE_DIR);
            final DiskLruCache cache = DiskLruCache.openCache(context, cacheDir,
                    HTTP_CACHE_SIZE);

            // The path comes from the raw URL, which is the same key containsKey checks. A URL
            // already in the cache returns this file with no network access.
            cacheFile = new File(cache.createFilePath(urlString));
            if (!cache.containsKey(urlString)) {
                Utils.disableConnectionReuseIfNecessary();
                HttpURLConnection urlConnection = null;
                BufferedOutputStream out = null;

                try {

                    // Only the request URL is encoded. The cache key stays the raw string.
                    final URL url = new URL(Encoder.encode(urlString));
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // The connection and each read of the body wait at most 30,000 ms.
                    urlConnection.setConnectTimeout(30 * 1000);
                    urlConnection.setReadTimeout(30 * 1000);
                    final InputStream in = new BufferedInputStream(
                            urlConnection.getInputStream(), 8192);
                    out = new BufferedOutputStream(new FileOutputStream(cacheFile),
                            8192);

                    int value = -1;
                    while ((value = in.read()) != -1) {
                        out.write(value);
                    }

                } catch (final IOException e) {
                    L.w(TAG, "Error in downloadBitmap - " + e);
                    // Null tells the caller the download failed. A partly written file is
                    // deleted, or the next call would take it as cached.
                    cacheFile.delete();
                    cacheFile = null;
                } finally {
                    // Connection and stream are released in separate steps, so a failure closing
                    // the stream is only logged.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (final IOException e) {
                            L.w(TAG,
                                    "Error in downloadBitmap - " + e);
                        }
                    }
                }
            }
        }

        return cacheFile;
    }
}
