/*
 * Player for video items passed as a serializable list; loadVideo plays the first item. onCreate
 * shows a loading dialog, binds the views and the error, size, prepared, completion and gesture
 * listeners, then turns the item's url into a network or file Uri for the VideoView. The title bar
 * and bottom bar are shown and hidden together by toggleControls and hidden again five seconds
 * after the last click through one ControlsHandler message, which scheduleHide and cancelHide
 * share. The current item is also stored in AppContext under "videoitem", where the collect and
 * share buttons read it back.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.util.ActivityUtils;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.ImageUtils;
import com.renbevia.app.util.ScreenUtils;
import com.renbevia.app.util.ShareTextUtils;
import com.renbevia.app.util.ToastUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.app.view.dialog.LoadingDialog;
import com.renbevia.info.AppContext;
import com.renbevia.info.R;
import com.renbevia.info.bean.NewsItemVideo;
import com.renbevia.info.module.dbcache.CollectionDBField;
import com.renbevia.info.module.dbcache.DbCacheManager;
import com.renbevia.info.utils.ShareHelper;
import com.renbevia.info.utils.UrlUtils;
import com.renbevia.widget.TitleButtonType;
import com.renbevia.widget.TitleView;
import com.elvedex.ycwb.ui.widget.VideoView;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放
 */
public class VideoPlayerActivity extends KFragmentActivity implements
		View.OnClickListener {

	/**
	 * 视屏控件
	 */
	VideoView videoView = null;
	/**
	 * 标题栏
	 */
	TitleView titleView = null;
	/**
	 * Bottom control bar, always shown and hidden together with titleView.
	 */
	LinearLayout bottomLayout = null;

	/**
	 * 时间进度
	 */
	SeekBar progressBar = null;
	TextView timeText = null;

	private ImageView backwardImage = null;

	CheckBox playCheckBox = null;

	private ImageView forwardImage = null;

	/**
	 * 声音控制
	 */
	SeekBar volumeBar = null;

	AudioManager audioManager = null;

	/**
	 * 滑动手势识别
	 */
	private GestureDetector gestureDetector = null;

	/**
	 * 当前屏幕模式
	 */
	ScreenMode screenMode = ScreenMode.ADJUST_SCREEN;

	/**
	 * 控制条是否可见
	 */
	private boolean controlsVisible = false;

	/**
	 * 加载框
	 */
	LoadingDialog progressDialog = null;

	private String path = null;
	/**
	 * List from the intent; loadVideo reads only index 0.
	 */
	private List<VideoItem> videoList = null;
	private Uri videoUri = null;

	/**
	 * Gets ControlsHandler.MSG_HIDE after the delay set in scheduleHide.
	 */
	Handler hideHandler = new ControlsHandler(this);

	public static void start(Context context, VideoItem video) {
		// A single item is wrapped in a list so the receiver always reads a list under extra_data.
		List<VideoItem> videoList = new ArrayList<VideoItem>();
		videoList.add(video);
		start(context, videoList);
	}

	public static void start(Context context, List<VideoItem> videoList) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		// The cast needs the list's runtime type to be Serializable, as ArrayList is.
		bundle.putSerializable("extra_data", (Serializable) videoList);

		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static Intent createIntent(Context context, VideoItem video) {
		List<VideoItem> videoList = new ArrayList<VideoItem>();
		videoList.add(video);
		return createIntent(context, videoList);
	}

	public static Intent createIntent(Context context,
			List<VideoItem> videoList) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		// Uses the same extra_data key as start, so loadVideo reads the list from either.
		intent.putExtra("extra_data", (Serializable) videoList);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The player window is set up before the layout is set.
		ActivityUtils.initPlayerWindow(this);
		setContentView(R.layout.fragment_videoplayer);

		/** 声音控制对象 **/
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		/** 加载框 **/
		progressDialog = new LoadingDialog(this);
		progressDialog.setMessage("视频加载中");
		progressDialog.show();

		bindViews();

		bindListeners();

		loadVideo();
	}

	// 绑定控件
	private void bindViews() {
		videoView = (VideoView) findViewById(R.id.videoplayer_video);

		titleView = (TitleView) ViewUtils.findView(this, R.id.videoplayer_header);
		titleView.setOnClickListener(this);
		// Shows the MENU_1 button, which onClick handles as collect.
		titleView.getButton(TitleButtonType.MENU_1).setVisibility(View.VISIBLE);

		bottomLayout = (LinearLayout) ViewUtils.findView(this, R.id.videoplayer_bottom);
		progressBar = (SeekBar) ViewUtils.findView(this,
				R.id.videoplayer_bottom_progress_seekbar);
		timeText = (TextView) ViewUtils.findView(this, R.id.videoplayer_bottom_time_text);
		backwardImage = (ImageView) ViewUtils.bindClick(this,
				R.id.videoplayer_bottom_backward_image, this);
		playCheckBox = (CheckBox) ViewUtils.findView(this, R.id.videoplayer_bottom_start_image);
		forwardImage = (ImageView) ViewUtils.bindClick(this,
				R.id.videoplayer_bottom_forward_image, this);
		volumeBar = (SeekBar) ViewUtils.findView(this, R.id.videoplayer_bottom_voice_seekbar);

		// 设置监听
		playCheckBox.setOnCheckedChangeListener(new PlayCheckedListener(this));

		progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

		volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
	}

	/**
	 * 声音同步
	 */
	private void syncVolume() {
		AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// 音量
		volumeBar.setMax(audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(audioMgr
				.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	// 绑定监听
	private void bindListeners() {
		// 错误监听器
		videoView.setOnErrorListener(new VideoErrorListener(this));

		// 屏幕改变监听器
		videoView.setMySizeChangeLinstener(new VideoSizeListener(this));

		// 准备开始监听器
		videoView.setOnPreparedListener(new VideoPreparedListener(this));

		// 播放结束监听器
		videoView.setOnCompletionListener(new VideoCompletionListener(this));

		// 构建手势识别监听器
		gestureDetector = new GestureDetector(this, new PlayerGestureListener(this));
	}

	// 加载视频
	private void loadVideo() {
		Bundle bundle = getIntent() == null ? null : getIntent().getExtras();
		if (bundle != null) {
			videoList = (List<VideoItem>) bundle.getSerializable("extra_data");

			VideoItem video = videoList.get(0);

			// NET parses url as a Uri and NATIVE treats it as a file path; any other type leaves
			// videoUri unchanged.
			switch (video.type) {
			case NET:
				videoUri = Uri.parse(video.url);
				break;
			case NATIVE:
				videoUri = Uri.fromFile(new File(video.url));
				break;
			}

			titleView.setTitleText(video.title);
			// Stored so the collect and share branches of onClick can read it back.
			AppContext.put("videoitem", video);

			videoView.setVideoURI(videoUri);
		}
	}

	@Override
	public void onResume() {
		// Resyncs the bar with the music stream volume whenever the screen comes back.
		syncVolume();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (com.renbevia.app.R.id.titleView_home == v.getId()) {
			stopPlayback();
		} else if (com.renbevia.app.R.id.titleView_menu1 == v.getId()) {
			// 收藏
			final NewsItemVideo video = (NewsItemVideo) AppContext.getData("videoitem");

			String postDataStr = ShareTextUtils.toJson(video);

			try {
				// Saved under the video url with its JSON form; a SQLException is only printed,
				// with no message to the user.
				DbCacheManager.save(video.url, postDataStr, CollectionDBField.VIDEO);
				ToastUtils.show("收藏成功");
			} catch (SQLException e) {
				e.printStackTrace();
			}

		} else if (com.renbevia.app.R.id.titleView_menu == v.getId()) {
			// 分享

			final NewsItemVideo video = (NewsItemVideo) AppContext.getData("videoitem");

			// The share link comes from the playing Uri and is null when none was set.
			String text = videoUri == null ? null : videoUri.toString();
			text = UrlUtils.toShareUrl(text, false);

			new ShareHelper(this, video.title, video.title, text,
					ImageUtils.getImagePath(this, video.pic), null).share();

		} else if (R.id.videoplayer_bottom_backward_image == v.getId()) {
			if (videoView.canSeekBackward()) {
				// Steps back 5000 ms, clamped at 0: a position of 3000 ms seeks to 0.
				videoView.seekTo(Math.max(0, videoView.getCurrentPosition() - 5000));
			}
		} else if (R.id.videoplayer_bottom_forward_image == v.getId()) {
			if (videoView.canSeekForward()) {
				// Steps forward 5000 ms, clamped to the duration: 58000 ms in a 60000 ms video
				// seeks to 60000.
				videoView.seekTo(Math.min(videoView.getDuration(), videoView.getCurrentPosition() + 5000));
			}
		}
		// Every click, including buttons with no branch, restarts the five-second hide timer.
		scheduleHide();
	}

	@Override
	public void onBackPressed() {
		// Releases the player and finishes before the default back handling runs.
		stopPlayback();
		super.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the gesture detector consumes are not passed to the default handling.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	final void stopPlayback() {
		// The player is released before the activity finishes.
		videoView.release();
		finish();
	}

	final void toggleControls() {
		if (controlsVisible) {
			cancelHide();
			titleView.setVisibility(View.INVISIBLE);
			bottomLayout.setVisibility(View.INVISIBLE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			scheduleHide();
		}
		// The flag is flipped after the views change, so it always matches what is on screen.
		controlsVisible = !controlsVisible;
	}

	// 5秒后隐藏控制条
	final void scheduleHide() {
		// Removing the pending message first keeps only one hide queued, so the timer restarts
		// rather than stacking.
		cancelHide();
		hideHandler.sendEmptyMessageDelayed(ControlsHandler.MSG_HIDE, 5000);
	}

	final void cancelHide() {
		hideHandler.removeMessages(ControlsHandler.MSG_HIDE);
	}

	// 设置屏幕模式
	void setScreenMode(ScreenMode screenMode) {
		int vWidth = videoView.getVideoWidth();
		int vHeight = videoView.getVideoHeight();

		int screenWidth = ScreenUtils.getScreenWidth();
		int screenHeight = ScreenUtils.getScreenHeight();

		int width = 0;
		int height = 0;
		switch (screenMode) {
		case ORIGINAL:
			width = vWidth;
			height = vHeight;

			AppLogger.debug("videoplayer original.");
			break;
		case ADJUST_SCREEN:
			AppLogger.debug("videoplayer addjust.");
			// Fits the side that runs out first: a 1280x720 video on a 1080x1920 screen has ratios
			// 1.185 and 0.375, so width becomes 1080 and height 720*1080/1280 = 607.
			if ((float) vWidth / screenWidth < (float) vHeight / screenHeight) {
				height = screenHeight;
				width = vWidth * screenHeight / vHeight;
			} else {
				width = screenWidth;
				height = vHeight * screenWidth / vWidth;
			}
			break;
		case FULL_SCREEN:
			AppLogger.debug("videoplayer fullscreen.");
			width = screenWidth;
			height = screenHeight;
			break;
		}

		// The chosen mode is recorded whatever case ran.
		this.screenMode = screenMode;

		AppLogger.debug("videoplayer width=" + width + ", height=" + height);

		videoView.setVideoScale(width, height);
	}

	// 友好显示进度
	String formatProgress(int timeOffset, int duration) {
		return getResources().getString(R.string.videopalyer_time,
				formatTime(timeOffset), formatTime(duration));
	}

	/**
	 * Takes milliseconds: 3725000 becomes "1:02:05" and 59000 becomes "00:59"; the hour is shown
	 * only when non-zero and is not padded.
	 */
	private String formatTime(int time) {
		time /= 1000;
		int seconds = time % 60;
		time /= 60;
		int minute = time % 60;
		time /= 60;
		int hour = time;
		// 秒
		StringBuilder sb = new StringBuilder();
		String second = String.format("%02d", seconds);
		String minuteStr = minute == 0 ? "00" : String.format("%02d", minute);
		String hourStr = hour == 0 ? "" : hour + ":";

		sb.append(hourStr);
		sb.append(minuteStr);
		sb.append(":");
		sb.append(second);
		return sb.toString();
	}

}
