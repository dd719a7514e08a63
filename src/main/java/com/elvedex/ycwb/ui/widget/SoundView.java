/*
 * Vertical volume bar for the music stream. It reads the maximum and current volume once, maps
 * touch height to a step, repaints, and hands the step to the listener, which must apply it.
 */
package com.elvedex.ycwb.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直音量条：每格一级STREAM_MUSIC音量，点按或拖动设定音量并通知监听器，由监听器实际设置音量。
 */
public class SoundView extends View {
	private final Paint mPaint = new Paint();
	private final int mMaxVolume;
	private int mIndex;
	private OnVolumeChangedListener mListener;

	public SoundView(Context context) {
		super(context);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mIndex = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		setBackgroundColor(0xbb000000);
	}

	public void setOnVolumeChangeListener(OnVolumeChangedListener l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 上端为最大音量，下端为0
		int index = (int) ((getHeight() - event.getY()) * mMaxVolume / getHeight() + 0.5f);
		// Clamps because a drag may leave the view, giving a y below 0 or above the height.
		index = Math.max(0, Math.min(mMaxVolume, index));
		// Only a change of step repaints and notifies, so small moves within one step fire
		// nothing.
		if (index != mIndex) {
			mIndex = index;
			invalidate();
			if (mListener != null) {
				mListener.setYourVolume(index);
			}
		}
		// Always consumes the event, so move events keep arriving during a drag.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 自下而上每格一级，已选的格为白色
		float cell = (float) getHeight() / mMaxVolume;
		for (int i = 0; i < mMaxVolume; i++) {
			mPaint.setColor(i < mIndex ? 0xffffffff : 0xff555555);
			// Cell i is counted from the bottom, so with mIndex 10 the lowest ten cells are white.
			// The 2 px insets leave gaps between cells.
			float bottom = getHeight() - i * cell;
			canvas.drawRect(getWidth() / 4f, bottom - cell + 2, getWidth() * 3 / 4f, bottom - 2, mPaint);
		}
	}

	public interface OnVolumeChangedListener {
		void setYourVolume(int index);
	}
}
