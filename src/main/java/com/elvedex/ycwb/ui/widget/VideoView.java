/*
 * Wraps one MediaPlayer per source behind a SurfaceView. setVideoPath replaces the player and
 * prepares it asynchronously, and mPrepared gates every call into the player. A start or seekTo
 * made before preparation is stored and replayed in onPrepared. The surface callbacks attach and
 * detach the display independently of playback, and the player callbacks forward to the caller's
 * listeners, with PlayerListener told of starts, pauses and completion.
 */
package com.elvedex.ycwb.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.elvedex.ycwb.debug.L;

/**
 * 基于MediaPlayer的视频播放View。setVideoPath后立即异步准备，Surface建立后才显示画面；
 * 准备好之前的seekTo和start会记下来，准备好后执行。setVideoScale直接改变View的宽高。
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {
	private static final String TAG = "VideoView";

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True only between onPrepared and the next stopPlayback; methods that query or drive the
	 * player check it first.
	 */
	private boolean mPrepared;
	private boolean mStartWhenPrepared;
	/**
	 * Zero means no pending seek, so a seekTo(0) before preparation stores nothing; playback
	 * begins at position 0 anyway.
	 */
	private int mSeekWhenPrepared;
	private int mBufferPercent;
	private int mVideoWidth;
	private int mVideoHeight;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MySizeChangeLinstener mMySizeChangeLinstener;
	private PlayerListener mPlayerListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoPath(String path) {
		// Releases any previous player, so only one exists at a time and any stale pending start
		// and seek are dropped.
		stopPlayback();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		try {
			mMediaPlayer.setDataSource(getContext(), Uri.parse(path));
			// The holder is null if the surface does not exist yet; surfaceCreated attaches it
			// later.
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			L.e(TAG, "Unable to open " + path, e);
			// Failures to open are routed through onError, so the caller's error listener sees
			// them in the same way as player errors.
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void setVideoURI(Uri uri) {
		setVideoPath(uri.toString());
	}

	/** 释放播放器,同 stopPlayback */
	public void release() {
		stopPlayback();
	}

	public boolean canSeekBackward() {
		return mPrepared;
	}

	public boolean canSeekForward() {
		return mPrepared;
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
		mStartWhenPrepared = false;
		mSeekWhenPrepared = 0;
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
			if (mPlayerListener != null) {
				mPlayerListener.start();
			}
		}
		// Before preparation the request is remembered; once the player is prepared the flag is
		// cleared.
		mStartWhenPrepared = !mPrepared;
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
			if (mPlayerListener != null) {
				mPlayerListener.pause();
			}
		}
		// Also cancels a start that is still waiting for preparation.
		mStartWhenPrepared = false;
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public int getDuration() {
		// Returns -1 until the player is prepared, while getCurrentPosition returns 0 in that
		// state.
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getBufferPercentage() {
		return mMediaPlayer != null ? mBufferPercent : 0;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/** 把View设为width x height像素 */
	public void setVideoScale(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Needs layout params to be already set, as they are when the view sits in a parent.
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
		mMySizeChangeLinstener = l;
	}

	public void setOnPlayerListener(PlayerListener l) {
		mPlayerListener = l;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		// Order matters: the stored seek runs first, then the caller's listener, then a stored
		// start. This lets the listener inspect or change state before playback begins.
		if (mSeekWhenPrepared != 0) {
			mp.seekTo(mSeekWhenPrepared);
			mSeekWhenPrepared = 0;
		}
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp);
		}
		if (mStartWhenPrepared) {
			start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mStartWhenPrepared = false;
		if (mPlayerListener != null) {
			// Completion is reported to PlayerListener as a pause, so the play-button state flips
			// back.
			mPlayerListener.pause();
		}
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		L.e(TAG, "Error: " + what + "," + extra);
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(mp, what, extra);
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mBufferPercent = percent;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		if (mMySizeChangeLinstener != null) {
			mMySizeChangeLinstener.doMyThings();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		// Detaches the display without stopping playback; the player keeps running until
		// stopPlayback or release.
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	/** 视频尺寸变化时回调 */
	public interface MySizeChangeLinstener {
		void doMyThings();
	}

	/** 开始、暂停播放时回调，用于切换播放按钮图标 */
	public interface PlayerListener {
		void start();

		void pause();
	}
}
