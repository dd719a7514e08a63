/*
 * Lookups go through getBitmapFromMemCache and then getBitmapFromDiskCache, while addBitmapToCache
 * writes to both layers. The two layers are filled independently, so a disk hit is not copied into
 * memory here. mDiskCache stays null when disk caching is off or uniqueName is null, and every
 * disk call checks for that.
 */
package com.elvedex.ycwb.io.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.elvedex.ycwb.debug.L;

import java.io.File;

/**
 * Holds a memory cache (LruCache) and a disk cache (DiskLruCache) for bitmaps, both keyed by the
 * string form of the data that was loaded. The disk cache can be turned off in ImageCacheParams.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    /**
     * 5 × 1024 × 1024 = 5,242,880, counted in the units that Utils.getBitmapSize returns.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes of cache files on disk.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    private DiskLruCache mDiskCache;
    private LruCache<String, Bitmap> mMemoryCache;

    public ImageCache(Context context, ImageCacheParams cacheParams) {
        init(context, cacheParams);
    }

    /**
     * Creates the cache for these parameters. There is no retained fragment to find one in, as
     * the caller (the Application) keeps the worker and its cache itself.
     */
    public static ImageCache findOrCreateCache(Context context, ImageCacheParams cacheParams) {
        // Every call builds a new cache, so the caller should keep the result. Two instances over
        // the same folder would each keep their own total.
        return new ImageCache(context, cacheParams);
    }

    private void init(Context context, ImageCacheParams cacheParams) {
        // Either the flag being off or a missing folder name turns the disk cache off.
        if (cacheParams.diskCacheEnabled && cacheParams.uniqueName != null) {
            final File diskCacheDir =
                    DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName);
            mDiskCache = DiskLruCache.openCache(context, diskCacheDir, cacheParams.diskCacheSize);
        }
        // LruCache rejects a size of 0, which a device reporting no memory class would give.
        final int size = cacheParams.memCacheSize > 0
                ? cacheParams.memCacheSize : DEFAULT_MEM_CACHE_SIZE;
        // Entries are weighed by Utils.getBitmapSize, so the limit is a total size and not a count
        // of bitmaps.
        mMemoryCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Utils.getBitmapSize(bitmap);
            }
        };
    }

    /**
     * Adds the bitmap to the memory cache and, if it is not there yet, to the disk cache.
     */
    public void addBitmapToCache(String data, Bitmap bitmap) {
        if (data == null || bitmap == null) {
            return;
        }
        // An existing memory entry is kept rather than replaced.
        if (mMemoryCache.get(data) == null) {
            mMemoryCache.put(data, bitmap);
        }
        // containsKey also marks an existing file as recently used, and skipping the write avoids
        // compressing the bitmap again.
        if (mDiskCache != null && !mDiskCache.containsKey(data)) {
            mDiskCache.put(data, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        if (data != null) {
            final Bitmap memBitmap = mMemoryCache.get(data);
            if (memBitmap != null) {
                L.d(TAG, "Memory cache hit");
                return memBitmap;
            }
        }
        return null;
    }

    public Bitmap getBitmapFromDiskCache(String data) {
        if (mDiskCache != null && data != null) {
            // This reads and decodes the file on the calling thread.
            return mDiskCache.get(data);
        }
        return null;
    }

    /**
     * Drops the entry for data from both caches.
     */
    public void deleteCache(String data) {
        if (data == null) {
            return;
        }
        // The disk entry is removed only when a disk cache exists, while the memory entry is
        // always removed.
        mMemoryCache.remove(data);
        if (mDiskCache != null) {
            mDiskCache.remove(data);
        }
    }

    public void clearCaches() {
        if (mDiskCache != null) {
            // Deletes the files on disk first, then evicts every bitmap from memory.
            mDiskCache.clearCache();
        }
        mMemoryCache.evictAll();
    }

    /**
     * Parameters for an ImageCache. uniqueName is the disk cache folder name; it may be null
     * when diskCacheEnabled is set to false.
     */
    public static class ImageCacheParams {
        public String uniqueName;
        /**
         * These defaults apply unless the caller changes the public fields before passing the
         * params in.
         */
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public boolean diskCacheEnabled = true;

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }
}
