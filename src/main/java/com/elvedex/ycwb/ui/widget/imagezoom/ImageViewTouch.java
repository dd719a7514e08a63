/*
 * Keeps two matrices. mBaseMatrix fits the drawable inside the view and is rebuilt on each new
 * drawable or layout change; mSuppMatrix holds the user's zoom and pan on top of it. Gestures and
 * zoomTo change only mSuppMatrix, and center then corrects its translation and applies base
 * followed by supp as the image matrix.
 */
package com.elvedex.ycwb.ui.widget.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的ImageView：双指缩放，放大后单指拖动，双击在原始大小和两倍之间切换。
 * 图片先按View大小居中适配（base），用户的缩放和平移另记在supp中，getScale返回后者的倍数。
 */
public class ImageViewTouch extends ImageView {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix mBaseMatrix;
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaseMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Zoom is relative to the current scale and clamped to 1..3. At 2 with a factor of
				// 1.2 it becomes 2.4, and any pinch below 1 stops at 1.
				float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
				zoomTo(scale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					// Panning works only while zoomed; center then pulls the image back so that no
					// empty edge shows.
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					center();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, 200);
				return true;
			}
		});
	}

	/** 显示bitmap；reset为true时清除之前的缩放和平移 */
	public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
		if (reset) {
			mSuppMatrix.reset();
		}
		setImageBitmap(bitmap);
	}

	/** 当前相对适配大小的缩放倍数，1为未缩放 */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// Reads only the x scale, which equals the y scale because every scale applied here is
		// uniform.
		return mValues[Matrix.MSCALE_X];
	}

	/** 以View中心为基点，在durationMs毫秒内缩放到scale倍 */
	public void zoomTo(final float scale, final float durationMs) {
		final float cx = getWidth() / 2f;
		final float cy = getHeight() / 2f;
		final float oldScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				// Elapsed time is capped at the duration, so the last frame lands exactly on the
				// target scale; frames repost every 16 ms until then.
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(Cubic.easeOut(t, oldScale, scale - oldScale, durationMs), cx, cy);
				if (t < durationMs) {
					postDelayed(this, 16);
				}
			}
		});
	}

	private void zoomTo(float scale, float cx, float cy) {
		// Converts the absolute target into a step on top of the current scale. Going from 2 to 3
		// is a factor of 1.5 around the focus point.
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, cx, cy);
		center();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调到这里，那时mBaseMatrix还没有创建
		if (mBaseMatrix != null) {
			fitBase();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitBase();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// The scale detector sees every event, but scrolls and double taps are ignored mid-pinch
		// so that panning does not fight zooming.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** 按View大小等比适配并居中 */
	private void fitBase() {
		Drawable d = getDrawable();
		mBaseMatrix.reset();
		// A drawable without an intrinsic size leaves the base matrix at identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		center();
	}

	/** 图片小于View时居中，大于View时不留空边 */
	private void center() {
		Drawable d = getDrawable();
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDisplayMatrix.mapRect(r);
			mSuppMatrix.postTranslate(fix(r.left, r.right, getWidth()), fix(r.top, r.bottom, getHeight()));
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
		}
		setImageMatrix(mDisplayMatrix);
	}

	private static float fix(float start, float end, int size) {
		if (end - start <= size) {
			// Content smaller than the view is centred. With size 100, start 10 and end 60, the
			// shift is (100-60-10)/2 = 15, leaving 25 px on each side.
			return (size - end - start) / 2;
		}
		if (start > 0) {
			return -start;
		}
		// Larger content is moved only to close a gap. Start -50 and end 80 on size 100 shift by
		// 20, so the right edge meets the view's edge.
		return end < size ? size - end : 0;
	}
}
