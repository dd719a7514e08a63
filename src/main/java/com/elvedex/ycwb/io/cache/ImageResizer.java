/*
 * Decodes local image files at a reduced resolution for ImageWorker. processBitmap treats the load
 * data as a file path and passes it, with the size given at construction, to
 * decodeSampledBitmapFromFile. That method reads the file twice: first for its dimensions only,
 * then for pixels, using the sample size that calculateInSampleSize picks between the two passes.
 */
package com.elvedex.ycwb.io.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvedex.ycwb.debug.L;

/**
 * An {@link ImageWorker} that loads local image files, decoded down to about the requested size
 * to save memory. The data passed to loadImage is the file path.
 */
public class ImageResizer extends ImageWorker {
    private static final String TAG = "ImageResizer";

    /**
     * Target size in pixels. If either side is 0 or less, downsampling is off, because
     * calculateInSampleSize then returns 1.
     */
    protected int mImageWidth;
    protected int mImageHeight;

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        super(context);
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public ImageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        L.d(TAG, "processBitmap - " + data);
        return decodeSampledBitmapFromFile(String.valueOf(data), mImageWidth, mImageHeight);
    }

    /**
     * Decodes the image file at filename, sampled down by a power of two so that it is still at
     * least reqWidth x reqHeight. Returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth,
            int reqHeight) {
        // First read only the dimensions, to choose the sample size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * The largest power of two that keeps both sides of the decoded image at or above the
     * requested size. 1 when the size is unknown or no larger than requested.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles while the next halving still meets both targets. For a 1000 x 800 file with
            // 200 x 200 requested, 500 x 400 and 250 x 200 pass but 125 x 100 fails, so 4 is
            // returned and the bitmap decodes at 250 x 200.
            while (width / (inSampleSize * 2) >= reqWidth
                    && height / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
