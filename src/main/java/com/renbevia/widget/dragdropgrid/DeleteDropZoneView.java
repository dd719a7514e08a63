/*
 * Draws a translucent black drop zone with a delete icon beside a centred remove-item label, both
 * sized from the view's measured height. highlight and unhighlight switch between white text with
 * the plain icon and red text with a red-filtered icon, then request a redraw. The icon is decoded
 * and scaled on the first onDraw and reused afterwards.
 */
package com.renbevia.widget.dragdropgrid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.renbevia.app.R;

public class DeleteDropZoneView extends View {

	private Paint textPaint;
	private Paint highlightTextPaint;
	private Paint iconPaint;
	private Paint highlightIconPaint;

	private boolean normalState = true;

	private Bitmap deleteIcon;
	private Rect textBounds = new Rect();

	public DeleteDropZoneView(Context context) {
		super(context);
		textPaint = createTextPaint();
		textPaint.setColor(Color.WHITE);

		highlightTextPaint = createTextPaint();
		highlightTextPaint.setColor(Color.RED);

		iconPaint = createIconPaint();
		highlightIconPaint = createIconPaint();
		// Multiplying each pixel by pure red keeps only its red channel, which tints the icon red.
		highlightIconPaint.setColorFilter(new LightingColorFilter(Color.RED, 1));

		setBackgroundColor(Color.BLACK);
		// Alpha 200 out of 255 leaves the background about 78 percent opaque.
		getBackground().setAlpha(200);

	}

	private Paint createTextPaint() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		return p;
	}

	private Paint createIconPaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		p.setDither(true);
		return p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int h = getMeasuredHeight();
		int w = getMeasuredWidth();
		String text = getResources().getString(R.string.removeItem);

		ensureDeleteIcon();

		textPaint.getTextBounds(text, 0, text.length(), textBounds);

		// Text size is three quarters of the height, so h = 100 gives 75 px text.
		int textHeight = 3 * h / 4;
		if (normalState) {
			textPaint.setTextSize(textHeight);
			// The centre-aligned label sits half an icon plus 5 px right of the middle. For
			// example, w = 400 with a 100 px icon and 120 px text puts the label centre at 255 and
			// the icon's left edge at 200 - 60 - 50 - 10 = 80. Text bounds 40 px tall in a 100 px
			// view give a baseline at 70.
			canvas.drawText(text, w / 2 + deleteIcon.getWidth() / 2 + 5, h
					- (h - textBounds.height()) / 2, textPaint);
			canvas.drawBitmap(deleteIcon, w / 2 - textBounds.width() / 2
					- deleteIcon.getWidth() / 2 - 10, 0, iconPaint);
		} else {
			highlightTextPaint.setTextSize(textHeight);
			canvas.drawText(text, w / 2 + deleteIcon.getWidth() / 2 + 5, h
					- (h - textBounds.height()) / 2, highlightTextPaint);
			canvas.drawBitmap(deleteIcon, w / 2 - textBounds.width() / 2
					- deleteIcon.getWidth() / 2 - 10, 0, highlightIconPaint);
		}
	}

	private void ensureDeleteIcon() {
		// Loaded once as a square at the measured height, so a later height change does not
		// rescale it.
		if (deleteIcon == null) {
			deleteIcon = loadScaledBitmap(R.drawable.content_discard,
					getMeasuredHeight(), getMeasuredHeight());
		}
	}

	public void highlight() {
		normalState = false;
		invalidate();
	}

	public void unhighlight() {
		normalState = true;
		invalidate();
	}

	private Bitmap loadScaledBitmap(final int id, final int width,
			final int height) {
		final Resources res = this.getResources();
		final Bitmap bm = BitmapFactory.decodeResource(res, id);
		final Bitmap output = Bitmap.createScaledBitmap(bm, width, height, true);
		// The unscaled decode is freed once scaled, except in the layout editor or when the scaler
		// returned the decode itself (it already had the size).
		if (bm != null && bm != output && !isInEditMode()) {
			bm.recycle();
		}

		// On the first load this runs inside onDraw, so it schedules one more draw.
		invalidate();
		return output;
	}

}
