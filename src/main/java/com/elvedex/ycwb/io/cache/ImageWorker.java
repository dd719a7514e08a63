/*
 * Loads bitmaps into ImageViews through three tiers. loadImage checks the memory cache on the
 * calling thread. On a miss it puts an AsyncDrawable in the view that carries a BitmapWorkerTask,
 * which checks the disk cache and then calls the subclass's processBitmap on one shared background
 * thread. The drawable is how a view remembers its pending load, so a new request for the same
 * view can find that load and keep it if the data is equal, or cancel it. When the task ends,
 * onPostExecute sets the result only if the view still holds that task's drawable.
 */
package com.elvedex.ycwb.io.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.elvedex.ycwb.debug.L;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads a bitmap into an ImageView in the background: first from the memory cache, then from the
 * disk cache, and last by {@link #processBitmap(Object)}, which subclasses implement. Results go
 * into the ImageCache when one is set.
 */
public abstract class ImageWorker {
    private static final String TAG = "ImageWorker";

    /**
     * Called on the UI thread: onLoadBitmapStarted before a load starts, and onLoadBitmapEnded
     * after it, with the bitmap (null if loading failed). On success the bitmap is already set on
     * the ImageView when onLoadBitmapEnded runs. A load cancelled because the view was given
     * other data does not call onLoadBitmapEnded.
     */
    public interface OnBitmapWorkerListener {
        void onLoadBitmapStarted();

        void onLoadBitmapEnded(Bitmap bitmap, ImageView imageView);
    }

    /**
     * One daemon thread runs every load in order, so two loads of the same URL never write the
     * same cache file at once, and the app's own AsyncTasks do not wait behind image downloads.
     */
    private static final Executor LOAD_EXECUTOR = createExecutor();

    /**
     * In this class it is used only for the Resources that each AsyncDrawable needs.
     */
    protected Context mContext;
    /**
     * Optional. When it is null, every load skips both caches and always runs processBitmap.
     */
    private ImageCache mImageCache;

    protected ImageWorker(Context context) {
        mContext = context;
    }

    private static ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                final Thread t = new Thread(r, "ImageWorker");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Loads the image for data into imageView, showing nothing while it loads.
     */
    public void loadImage(Object data, ImageView imageView) {
        loadImage(data, imageView, null, null);
    }

    /**
     * Loads the image for data into imageView. loadingBitmap is shown while it loads and stays
     * if loading fails.
     */
    public void loadImage(Object data, ImageView imageView, Bitmap loadingBitmap) {
        loadImage(data, imageView, loadingBitmap, null);
    }

    /**
     * As {@link #loadImage(Object, ImageView, Bitmap)}, reporting start and end to listener,
     * which may be null. If the same data is still loading into this view, nothing is done and
     * the listener is not called.
     */
    public void loadImage(Object data, ImageView imageView, Bitmap loadingBitmap,
            OnBitmapWorkerListener listener) {
        // Every cache key is String.valueOf(data), so two data objects with the same string form
        // share cache entries.
        Bitmap bitmap = null;
        if (mImageCache != null) {
            bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(data));
        }
        // A memory hit completes synchronously, with both listener callbacks run before loadImage
        // returns. An earlier task still running for this view is not cancelled, but replacing the
        // drawable makes its onPostExecute discard the result.
        if (bitmap != null) {
            if (listener != null) {
                listener.onLoadBitmapStarted();
            }
            imageView.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onLoadBitmapEnded(bitmap, imageView);
            }
        } else if (cancelPotentialWork(data, imageView)) {
            if (listener != null) {
                listener.onLoadBitmapStarted();
            }
            // The drawable is set before the task is queued, so by the time onPostExecute runs,
            // the view already holds the drawable that identifies this task.
            final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, listener);
            // With a null loadingBitmap the BitmapDrawable has no bitmap, so the view shows
            // nothing.
            imageView.setImageDrawable(
                    new AsyncDrawable(mContext.getResources(), loadingBitmap, task));
            task.executeOnExecutor(LOAD_EXECUTOR);
        }
    }

    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * Produces the bitmap for data when neither cache has it. Runs on a background thread.
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * Cancels an unfinished load of other data into imageView. Returns false if the same data is
     * already loading into it.
     */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        // A finished task is left in the view when its load failed. It must not block a retry.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            final Object taskData = task.mData;
            if (taskData == null ? data == null : taskData.equals(data)) {
                return false;
            }
            // cancel(false) does not interrupt the thread; the task only sees the flag at its
            // isCancelled checks. AsyncTask then calls onCancelled instead of onPostExecute, so
            // the listener gets no end callback.
            task.cancel(false);
            L.d(TAG, "cancelPotentialWork - cancelled work for " + taskData);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Any other drawable, including a finished bitmap, means this view has no tracked
            // load.
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object mData;
        /**
         * Held weakly so a queued task does not keep a discarded view alive; onPostExecute handles
         * the reference being cleared.
         */
        private final WeakReference<ImageView> mImageViewReference;
        private final OnBitmapWorkerListener mListener;

        BitmapWorkerTask(Object data, ImageView imageView, OnBitmapWorkerListener listener) {
            mData = data;
            mImageViewReference = new WeakReference<ImageView>(imageView);
            mListener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            final String dataString = String.valueOf(mData);
            Bitmap bitmap = null;
            // Checked before each slow step, so a task cancelled while it waited in the queue does
            // no disk or processBitmap work.
            if (mImageCache != null && !isCancelled()) {
                bitmap = mImageCache.getBitmapFromDiskCache(dataString);
            }
            if (bitmap == null && !isCancelled()) {
                bitmap = processBitmap(mData);
            }
            // A bitmap obtained before a cancellation still goes through addBitmapToCache, and so
            // does one that came from the disk cache.
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToCache(dataString, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // If the view has been collected, the ownership check is skipped and the listener is
            // still called, with a null view.
            final ImageView imageView = mImageViewReference.get();
            // The view now shows other data: this result and this listener no longer apply.
            if (imageView != null && getBitmapWorkerTask(imageView) != this) {
                return;
            }
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            if (mListener != null) {
                mListener.onLoadBitmapEnded(bitmap, imageView);
            }
        }
    }

    /**
     * Shows the loading bitmap (or nothing) while a load runs, and remembers that load so a later
     * request for the same view can find and cancel it.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly so the drawable does not keep a finished task alive. Once the task is
         * collected, getBitmapWorkerTask returns null and the view counts as having no load.
         */
        private final WeakReference<BitmapWorkerTask> mTaskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            mTaskReference = new WeakReference<BitmapWorkerTask>(task);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return mTaskReference.get();
        }
    }
}
