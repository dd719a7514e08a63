/*
 * Keeps bitmaps as files named from their key and tracks them in mEntries, an access-ordered map
 * from path to length, along with the running total mByteSize. put writes a file and records it,
 * get and containsKey mark a file as used, and trim deletes from the front of the map until the
 * total fits the limit. Every public method is synchronized, so the map and the total change
 * together. The map is rebuilt from the folder on each open and is not saved anywhere.
 */
package com.elvedex.ycwb.io.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.utils.Encoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A simple disk cache: one file per key in a folder, kept under a byte limit by deleting the least
 * recently used files. Files already in the folder are counted when the cache is opened, oldest
 * first, so files written into the folder by others (ImageFetcher) are trimmed on the next open.
 */
public class DiskLruCache {
    private static final String TAG = "DiskLruCache";
    private static final String CACHE_FILENAME_PREFIX = "cache_";
    /**
     * This quality applies to JPEG output, and PNG compression ignores it.
     */
    private static final int COMPRESS_QUALITY = 70;

    /**
     * Only files with this prefix are counted, trimmed or cleared, so other files in the folder
     * are left alone.
     */
    private static final FilenameFilter CACHE_FILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };

    private final File mCacheDir;
    private final long mMaxByteSize;
    /**
     * Holds the sum, in bytes, of the lengths in mEntries. record, forget, trim and clearCache
     * keep it equal to that sum.
     */
    private long mByteSize = 0;
    /** File path to file length, least recently used first. */
    private final LinkedHashMap<String, Long> mEntries =
            new LinkedHashMap<String, Long>(32, 0.75f, true);

    private DiskLruCache(File cacheDir, long maxByteSize) {
        mCacheDir = cacheDir;
        mMaxByteSize = maxByteSize;
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // cache empty.
        final File[] files = cacheDir.listFiles(CACHE_FILE_FILTER);
        if (files != null) {
            // Files are sorted oldest modified first, so they enter the access-ordered map as the
            // least recently used and are the first to be trimmed.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    final long ta = a.lastModified();
                    final long tb = b.lastModified();
                    // Compares the values instead of subtracting them, because a long difference
                    // does not fit the int result.
                    return ta < tb ? -1 : (ta == tb ? 0 : 1);
                }
            });
            for (File f : files) {
                mEntries.put(f.getAbsolutePath(), f.length());
                mByteSize += f.length();
            }
            trim();
        }
    }

    /**
     * Opens the cache in cacheDir, creating the folder if needed. Never returns null: if the
     * folder cannot be created, writes fail later and are only logged.
     */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
        // On failure this only logs a warning and still builds the cache.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            L.w(TAG, "openCache - cannot create " + cacheDir);
        }
        return new DiskLruCache(cacheDir, maxByteSize);
    }

    /**
     * The cache folder uniqueName under the external cache dir when external storage is mounted,
     * otherwise under the internal cache dir.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        // External storage is used only when it is mounted. A null from Utils.getExternalCacheDir
        // also falls back to the internal cache dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = Utils.getExternalCacheDir(context);
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, uniqueName);
    }

    /**
     * The file for key in cacheDir: a fixed prefix and the MD5 of the key, so any key (a long URL
     * with query and non-ASCII characters) gives a short, safe file name.
     */
    public static String createFilePath(File cacheDir, String key) {
        return new File(cacheDir, CACHE_FILENAME_PREFIX + Encoder.md5(key)).getAbsolutePath();
    }

    public String createFilePath(String key) {
        return createFilePath(mCacheDir, key);
    }

    /**
     * Writes the bitmap for key, as PNG if it has alpha and JPEG otherwise.
     */
    public synchronized void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        final String path = createFilePath(key);
        // PNG keeps the alpha channel, which JPEG cannot store.
        final CompressFormat format = bitmap.hasAlpha() ? CompressFormat.PNG : CompressFormat.JPEG;
        OutputStream out = null;
        // Becomes true only when compress reports success, and is reset if the close fails.
        boolean written = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path), 8192);
            written = bitmap.compress(format, COMPRESS_QUALITY, out);
        } catch (final IOException e) {
            L.e(TAG, "Error in put: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                    L.w(TAG, "Error closing " + path + ": " + e);
                    // A failed close may leave a partial file, so it counts as a failed write.
                    written = false;
                }
            }
        }
        // A good file is recorded as the most recent and may push older files out. A failed or
        // partial file is deleted and dropped from mEntries.
        if (written) {
            record(path);
            trim();
        } else {
            delete(path);
        }
    }

    /**
     * The decoded bitmap for key, or null if it is not cached.
     */
    public synchronized Bitmap get(String key) {
        final String path = createFilePath(key);
        final File file = new File(path);
        // A file deleted by something other than this cache is removed from the accounting here.
        if (!file.exists()) {
            forget(path);
            return null;
        }
        // The file is marked as most recently used before decoding, and decodeFile can still
        // return null for an unreadable file.
        touch(file);
        L.d(TAG, "Disk cache hit");
        return BitmapFactory.decodeFile(path);
    }

    /**
     * True if a file for key exists. A hit marks the file as recently used.
     */
    public synchronized boolean containsKey(String key) {
        final String path = createFilePath(key);
        final File file = new File(path);
        if (!file.exists()) {
            forget(path);
            return false;
        }
        // A hit marks the file the same way get does, without decoding it.
        touch(file);
        return true;
    }

    /**
     * Deletes the file for key.
     */
    public synchronized void remove(String key) {
        // delete also subtracts the file's length from mByteSize when the file is tracked.
        delete(createFilePath(key));
    }

    /**
     * Deletes every cache file in the folder.
     */
    public synchronized void clearCache() {
        // Deletes every prefixed file, including ones not tracked in mEntries, and then resets the
        // map and the total.
        final File[] files = mCacheDir.listFiles(CACHE_FILE_FILTER);
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        mEntries.clear();
        mByteSize = 0;
    }

    private void touch(File file) {
        // Updating the modified time lets this order carry over to the next open.
        file.setLastModified(System.currentTimeMillis());
        // A get on an access-ordered map moves the entry to the most recent end. A file that is
        // not tracked, such as one written by another writer, is recorded instead.
        if (mEntries.get(file.getAbsolutePath()) == null) {
            record(file.getAbsolutePath());
        }
    }

    private void record(String path) {
        // Forgetting first keeps a rewritten key from being counted twice. For example, a 2 MB
        // file replaced by a 3 MB one changes the total by +1 MB, not +3 MB.
        forget(path);
        final long length = new File(path).length();
        mEntries.put(path, length);
        mByteSize += length;
    }

    private void forget(String path) {
        // A path that is not tracked changes nothing.
        final Long old = mEntries.remove(path);
        if (old != null) {
            mByteSize -= old;
        }
    }

    private void delete(String path) {
        forget(path);
        new File(path).delete();
    }

    /** Deletes least recently used files until the folder is within the limit. */
    private void trim() {
        final Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
        // Walks from the least recently used entry. With a 10 MB limit and files A (4 MB), B (4
        // MB) and C (3 MB) in that order, the total is 11 MB, so only A is deleted, leaving 7 MB.
        // A file larger than the limit is deleted as well.
        while (mByteSize > mMaxByteSize && it.hasNext()) {
            final Map.Entry<String, Long> eldest = it.next();
            it.remove();
            mByteSize -= eldest.getValue();
            new File(eldest.getKey()).delete();
            L.d(TAG, "trim - removed " + eldest.getKey());
        }
    }
}
