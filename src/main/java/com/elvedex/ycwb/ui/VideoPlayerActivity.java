/*
 * Plays one video full screen, taking its URI, title and optional video id from the intent that
 * launch builds. onCreate wires a VideoView to three popup windows: a bottom control bar, a top
 * header with collect and share, and a volume slider. One Handler runs both the 100 ms progress
 * refresh and the delayed auto-hide of the panels; most user actions cancel the pending hide and
 * post it again, so the panels stay up for TIME ms after the last touch. Playback starts in
 * onPrepared, which sets the seek bar's max to the duration. Completion finishes the activity, and
 * onPause saves the position that onResume seeks back to.
 */
package com.elvedex.ycwb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.model.Collect;
import com.elvedex.ycwb.task.VideoRecordThread;
import com.elvedex.ycwb.ui.fragment.BaseSherlockFragment;
import com.elvedex.ycwb.ui.fragment.ContentChanelItemMediaFragment;
import com.elvedex.ycwb.ui.menu.CollectCommand;
import com.elvedex.ycwb.ui.menu.ShareCommand;
import com.elvedex.ycwb.ui.widget.SoundView;
import com.elvedex.ycwb.ui.widget.SoundView.OnVolumeChangedListener;
import com.elvedex.ycwb.ui.widget.VideoView;
import com.elvedex.ycwb.ui.widget.VideoView.MySizeChangeLinstener;
import com.elvedex.ycwb.ui.widget.VideoView.PlayerListener;
import com.elvedex.ycwb.utils.Encoder;

public class VideoPlayerActivity extends BaseActivity
{
	private static final String TAG = "VideoPlayerActivity";

	/**
	 * Modes passed to setVideoScale.
	 */
	private static final int SCREEN_FULL = 0; // 进入全屏
	private static final int SCREEN_DEFAULT = 1; // 退出全屏
	/**
	 * Message codes for myHandler; they share values with the screen modes but are only compared
	 * inside the handler's own switch.
	 */
	private static final int PROGRESS_CHANGED = 0; // 进度条改变
	private static final int HIDE_CONTROLER = 1; // 隐藏面板
	/**
	 * Delay in ms before a posted HIDE_CONTROLER hides the panels.
	 */
	private static final int TIME = 6868; // 进度条显示时间
	/**
	 * Seek step in ms for the forward and backward buttons; the seek bar's progress is in ms
	 * because its max is set to getDuration.
	 */
	private static final int TIME_CHANGE = 5000;
	/**
	 * Static sizes refreshed by getScreenSize in onCreate and on configuration change, and read by
	 * every window update and by setVideoScale.
	 */
	private static int screenWidth = 0; // 屏幕宽
	private static int screenHeight = 0; // 屏幕高

	/**
	 * A quarter of the screen height, e.g. 180 for a 720 px tall screen.
	 */
	private static int controlHeight = 0; // 面板高

	/**
	 * Intent data; the collect and share handlers read it, and it is null when the intent carries
	 * no data.
	 */
	private Uri uri;

	public static void launch(Context context, String url, String title, String videoid)
	{
		launch(context, Uri.parse(url), title, videoid);
	}

	public static void launch(Context context, String url, String title)
	{
		launch(context, url, title, null);
	}

	public static void launch(Context context, Uri uri, String title, String videoid)
	{
		// Title and id travel as extras read back in onCreate; the data type marks the URI as
		// video.
		Intent intent = new Intent();
		intent.setClass(context, VideoPlayerActivity.class);
		// NEW_TASK is needed when the context is not an activity, since starting an activity from
		// such a context requires it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "video/*");
		intent.putExtra(TITLE, title);
		intent.putExtra(VIDEOID, videoid);
		// An activity starts the player for a result (and so without NEW_TASK), which gives the
		// player the calling activity that Back returns to.
		if (context instanceof Activity)
			((Activity) context).startActivityForResult(intent.setFlags(0), 0);
		else
			context.startActivity(intent);
	}

	public static void launch(Context context, Uri uri, String title)
	{
		launch(context, uri, title, null);
	}

	/**
	 * Looks up every view once. The control bar and header are inflated on their own and wrapped
	 * in PopupWindows that have no size until the idle handler shows them. It must be built after
	 * setContentView, because vv_player and pb_player come from the activity layout.
	 */
	public class VideoPlayerLayout
	{
		public ImageButton ib_video_fullscreen = null;
		public ImageButton ib_video_backward = null;
		public ImageButton ib_video_play = null;
		public ImageButton ib_video_forward = null;
		public ImageButton ib_video_sound = null;
		public VideoView vv_player = null;
		public SeekBar sb_video = null;
		public TextView tv_video_duration = null;
		public TextView tv_video_has_played = null;
		public View controler = null;
		public PopupWindow controlerWindow = null;
		public SoundView mSoundView = null;
		public PopupWindow mSoundWindow = null;
		public ProgressBar pb_player = null;
		public View header = null;
		public PopupWindow headerWindow = null;

		public ImageView iv_video_collect = null;
		public TextView tv_video_title = null;
		public ImageView iv_video_share = null;

		public VideoPlayerLayout(Activity activity)
		{
			initComp(activity);
		}

		private void initComp(Activity activity)
		{
			// Inflated without a parent, so the window's size comes only from the later update
			// calls.
			controler = activity.getLayoutInflater().inflate(R.layout.video_controler, null);
			controlerWindow = new PopupWindow(controler);

			tv_video_duration = (TextView) controler.findViewById(R.id.tv_video_duration);
			tv_video_has_played = (TextView) controler.findViewById(R.id.tv_video_has_played);

			mSoundView = new SoundView(activity);
			mSoundWindow = new PopupWindow(mSoundView);
			
			ib_video_fullscreen = (ImageButton) controler.findViewById(R.id.ib_video_fullscreen);
			ib_video_backward = (ImageButton) controler.findViewById(R.id.ib_video_backward);
			ib_video_play = (ImageButton) controler.findViewById(R.id.ib_video_play);
			ib_video_forward = (ImageButton) controler.findViewById(R.id.ib_video_forward);
			ib_video_sound = (ImageButton) controler.findViewById(R.id.ib_video_sound);
			vv_player = (VideoView) activity.findViewById(R.id.vv_player);
			sb_video = (SeekBar) controler.findViewById(R.id.sb_video);

			pb_player = (ProgressBar) activity.findViewById(R.id.pb_loading);

			header = activity.getLayoutInflater().inflate(R.layout.video_header, null);
			headerWindow = new PopupWindow(header);
			iv_video_collect = (ImageView) header.findViewById(R.id.iv_video_collect);
			iv_video_share = (ImageView) header.findViewById(R.id.iv_video_share);
			tv_video_title = (TextView) header.findViewById(R.id.tv_video_title);
		}
	}

	private VideoPlayerLayout videoPlayerLayout;

	/**
	 * Extra keys written by launch and read in onCreate.
	 */
	public static final String TITLE = "title";

	public static final String VIDEOID = "videoid";

	/**
	 * Position in ms saved in onPause and restored in onResume.
	 */
	private int playedTime;

	private GestureDetector mGestureDetector = null;

	private AudioManager mAudioManager = null;

	private int maxVolume = 0;

	private int currentVolume = 0;

	/**
	 * Starts true so that onPrepared shows the panels once the video is ready.
	 */
	private boolean isControllerShow = true;

	private String title;

	private String videoid;

	/**
	 * Flipped by a double tap and by the full-screen button; onPrepared forces it to true.
	 */
	private boolean isFullScreen = false;

	/**
	 * Mute state toggled by long-pressing the sound button; while true, updateVolume writes 0 to
	 * the stream but still records the requested index.
	 */
	private boolean isSilent = false;

	/**
	 * Tracks whether the volume popup is open; hideController resets it when it dismisses the
	 * popup.
	 */
	private boolean isSoundShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		// Keep-screen-on is set before super.onCreate, and the no-title feature is requested
		// before setContentView, which Android requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕唤醒，屏幕出现时不锁屏
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		setContentView(R.layout.activity_video_player);
		
		
		L.d("OnCreate", getIntent().toString());
        // A popup can only be shown once its anchor view is attached to a window, so showing is
        // deferred until the main queue first goes idle after onCreate; this is also why the
        // handler may be registered before videoPlayerLayout is assigned.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
		{
			@Override
			public boolean queueIdle()
			{
				// 显示面板
				if (videoPlayerLayout.controlerWindow != null && videoPlayerLayout.vv_player.isShown())
				{
					videoPlayerLayout.controlerWindow.showAtLocation(videoPlayerLayout.vv_player, Gravity.BOTTOM, 0, 0);
					// Fills the screen width with the control bar, controlHeight tall.
					videoPlayerLayout.controlerWindow.update(0, 0, screenWidth, controlHeight);
				}
				if (videoPlayerLayout.headerWindow != null && videoPlayerLayout.vv_player.isShown())
				{
					videoPlayerLayout.headerWindow.showAtLocation(videoPlayerLayout.vv_player, Gravity.TOP, 0, 0);
					// The header is a fixed 60 px strip.
					videoPlayerLayout.headerWindow.update(0, 0, screenWidth, 60);
				}
				// Returning false removes the idle handler, so the panels are shown only once.
				return false;
			}
		});
        videoPlayerLayout = new VideoPlayerLayout(this);//初始化布局元素
		// The not-playing icon is shown until playerListener reports a start.
		setPlayIcon(false);
		
		videoPlayerLayout.mSoundView.setOnVolumeChangeListener(new OnVolumeChangedListener(){
			@Override
			public void setYourVolume(int index){
				// Cancels and posts the hide again so the panel stays up while the user drags the
				// volume.
				cancelDelayHide();
				updateVolume(index);
				hideControllerDelay();
			}
		});
		
		// 播放出错
		videoPlayerLayout.vv_player.setOnErrorListener(new OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// Hides the loading spinner, stops playback and shows a modal dialog that can only
				// be closed with its button.
				videoPlayerLayout.pb_player.setVisibility(View.INVISIBLE);
				videoPlayerLayout.vv_player.stopPlayback();
				new AlertDialog.Builder(VideoPlayerActivity.this).setTitle("无法播放视频").setMessage("很抱歉，无法播放此视频，请检查网络是否连接")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								videoPlayerLayout.vv_player.stopPlayback();
							}
						}).setCancelable(false).show();
				return false;
			}
		});
		
		// Either extra may be null; the launch overloads without a videoid store null.
		title = getIntent().getStringExtra(TITLE);
		videoid = getIntent().getStringExtra(VIDEOID);
		videoPlayerLayout.tv_video_title.setText(title);
		uri = getIntent().getData();
		L.i(TAG, uri);
		// With no URI no path is set, so the player never prepares.
		if (uri != null)
		{
			videoPlayerLayout.vv_player.stopPlayback();
			// The URI string goes through Encoder.encode before it is handed to the player.
			videoPlayerLayout.vv_player.setVideoPath(Encoder.encode(uri.toString()));
		}
		videoPlayerLayout.vv_player.setMySizeChangeLinstener(new MySizeChangeLinstener()
		{
			@Override
			public void doMyThings()
			{
				// After a size change the video is fitted in the windowed layout, whatever
				// isFullScreen holds.
				setVideoScale(SCREEN_DEFAULT);
			}
		});
		videoPlayerLayout.vv_player.setOnPlayerListener(playerListener);
		// 187 of 255 makes the bar and its buttons partly see-through.
		videoPlayerLayout.controler.getBackground().setAlpha(187); // 0~255透明度值 ，0为完全透明，255为不透明
		videoPlayerLayout.ib_video_fullscreen.setAlpha(187);
		videoPlayerLayout.ib_video_backward.setAlpha(187);
		videoPlayerLayout.ib_video_play.setAlpha(187);
		videoPlayerLayout.ib_video_forward.setAlpha(187);
		mAudioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
		// Volume bounds for the music stream that the slider and the sound icon's alpha work in.
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		videoPlayerLayout.ib_video_sound.setAlpha(findAlphaFromSound());

		videoPlayerLayout.ib_video_forward.setOnClickListener(new OnClickListener()
		{
			// 快进
			@Override
			public void onClick(View v)
			{
				cancelDelayHide();
				// Only seeks when the target stays below the max, e.g. at 58000 of 60000 ms a
				// press does nothing.
				int curPosition = videoPlayerLayout.sb_video.getProgress();
				if (curPosition + TIME_CHANGE < videoPlayerLayout.sb_video.getMax())
				{
					videoPlayerLayout.vv_player.seekTo(curPosition + TIME_CHANGE);
				}
				hideControllerDelay();
			}
		});
		videoPlayerLayout.ib_video_play.setOnClickListener(new OnClickListener()
		{
			// 暂停，播放
			@Override
			public void onClick(View v)
			{
				cancelDelayHide();
				// Pausing does not post a hide again, so the panel stays up while paused.
				if (videoPlayerLayout.vv_player.isPlaying())
				{
					videoPlayerLayout.vv_player.pause();
				}
				else
				{
					videoPlayerLayout.vv_player.start();
					hideControllerDelay();
				}
			}
		});
		videoPlayerLayout.ib_video_fullscreen.setOnClickListener(new OnClickListener()
		{
			// 全屏
			@Override
			public void onClick(View v)
			{
				// The icon is set to the mode the button will switch to next, so going to windowed
				// shows the full-screen icon.
				if (isFullScreen)
				{
					setVideoScale(SCREEN_DEFAULT);
					setFullScreemIcon(true);
				}
				else
				{
					setVideoScale(SCREEN_FULL);
					setFullScreemIcon(false);
				}
				isFullScreen = isFullScreen ? false : true;
				L.d(TAG, "onDoubleTap");
				// Re-showing applies the header offset that fits the new mode (0 in full screen,
				// 25 windowed).
				if (isControllerShow)
				{
					showController();

				}
			}
		});
		videoPlayerLayout.ib_video_backward.setOnClickListener(new OnClickListener()
		{
			// 快退
			@Override
			public void onClick(View v)
			{
				cancelDelayHide();
				int curPosition = videoPlayerLayout.sb_video.getProgress();
				// The target must stay above 0, e.g. at 4000 ms a press does nothing.
				if (curPosition - TIME_CHANGE > 0)
				{
					videoPlayerLayout.vv_player.seekTo(curPosition - TIME_CHANGE);
				}
				hideControllerDelay();
			}
		});

		videoPlayerLayout.ib_video_sound.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancelDelayHide();
				// Three cases: open means dismiss; a window still showing while the flag is false
				// only gets resized; otherwise it is shown at the right edge, 44x163 px, offset
				// 15.
				if (isSoundShow)
				{
					videoPlayerLayout.mSoundWindow.dismiss();
				}
				else if (videoPlayerLayout.mSoundWindow.isShowing())
				{
					videoPlayerLayout.mSoundWindow.update(15, 0, 44, 163);
				}
				else
				{
					videoPlayerLayout.mSoundWindow.showAtLocation(videoPlayerLayout.vv_player, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 15, 0);
					videoPlayerLayout.mSoundWindow.update(15, 0, 44, 163);
				}
				isSoundShow = isSoundShow ? false : true;
				hideControllerDelay();
			}
		});
		
		videoPlayerLayout.ib_video_sound.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View view)
			{
				// The icon shows the state after the toggle; updateVolume then writes 0 or
				// restores currentVolume.
				if (isSilent)
				{
					setSoundEnableIcon(true);
				}
				else
				{
					setSoundEnableIcon(false);
				}
				isSilent = isSilent ? false : true;
				updateVolume(currentVolume);
				cancelDelayHide();
				hideControllerDelay();
				// Returning true consumes the long press, so the short-click handler does not also
				// toggle the volume popup.
				return true;
			}
		});

		
		videoPlayerLayout.sb_video.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
			{
				// 拖动进度条触发
				if (fromUser)
				{
					videoPlayerLayout.vv_player.seekTo(progress);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// No hide may fire mid-drag; releasing posts a new one.
				myHandler.removeMessages(HIDE_CONTROLER);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			}
		});
		videoPlayerLayout.iv_video_collect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A video bookmark stamped with the current time in ms.
				Collect collect = new Collect();
				collect.time = System.currentTimeMillis();
				collect.url = uri.toString();
				collect.type = Collect.TYPE_VIDEO;
				collect.title = title;
				new CollectCommand(VideoPlayerActivity.this, collect).execute();
			}
		});
		videoPlayerLayout.iv_video_share.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new ShareCommand(VideoPlayerActivity.this, title, uri.toString()).execute();
			}
		});
		getScreenSize();
		// Fed from onTouchEvent: a double tap toggles full screen like the button but leaves its
		// icon unchanged, a confirmed single tap shows or hides the panels, and a long press
		// toggles playback.
		mGestureDetector = new GestureDetector(new SimpleOnGestureListener()
		{
			// 单点双击全屏与恢复
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				if (isFullScreen)
				{
					setVideoScale(SCREEN_DEFAULT);
				}
				else
				{
					setVideoScale(SCREEN_FULL);
				}
				isFullScreen = isFullScreen ? false : true;
				L.d(TAG, "onDoubleTap");
				if (isControllerShow)
				{
					showController();
				}
				return true;
			}

			// 单点确认显示面板
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				if (!isControllerShow)
				{
					showController();
					hideControllerDelay();
				}
				else
				{
					cancelDelayHide();
					hideController();
				}
				return true;
			}
			
			// 长按 控制暂停播放
			@Override
			public void onLongPress(MotionEvent e)
			{
				// Resuming arms the auto-hide; pausing keeps the panels up and cancels any pending
				// hide.
				if (!videoPlayerLayout.vv_player.isPlaying())
				{
					videoPlayerLayout.vv_player.start();
					cancelDelayHide();
					hideControllerDelay();
				}
				else
				{
					videoPlayerLayout.vv_player.pause();
					cancelDelayHide();
					showController();
				}
			}
		});

		// 播放器初始化完成，设置全屏，开始播放视频等
		videoPlayerLayout.vv_player.setOnPreparedListener(new OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				videoPlayerLayout.pb_player.setVisibility(View.INVISIBLE);
				// Every prepared video starts in full screen, whatever mode was chosen before.
				setVideoScale(SCREEN_FULL);
				isFullScreen = true;
				if (isControllerShow)
				{
					showController();
				}
				// Duration in ms, e.g. 3725000 gives 3725 s, 62 min, 1 h, 5 s and 62 % 60 = 2 min,
				// shown as 01:02:05.
				int duration = videoPlayerLayout.vv_player.getDuration();
				L.d("onCompletion", "" + duration);
				videoPlayerLayout.sb_video.setMax(duration);
				int time = duration / 1000;
				int minute = time / 60;
				int hour = minute / 60;
				int second = time % 60;
				minute = minute % 60;
				videoPlayerLayout.tv_video_duration.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				videoPlayerLayout.vv_player.start();
				hideControllerDelay();
				// Starts the progress loop, which keeps posting itself until onDestroy removes it.
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				
				// A watch record is sent on a background thread only for a non-empty video id.
				if (null != videoid && !"".equals(videoid))
				{
					new Thread(new VideoRecordThread(videoid)).start();
				}
			}
		});

		// 结束
		videoPlayerLayout.vv_player.setOnCompletionListener(new OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Stops playback and leaves the player when the video ends.
				videoPlayerLayout.vv_player.stopPlayback();
				finish();
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches no view consumed go to the gesture detector first, and only those it does not
		// handle reach the default handler.
		boolean handled = mGestureDetector.onTouchEvent(event);
		if (!handled)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
			}
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	// 横竖切换
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Reads the new screen size; hiding then showing resizes the popups to it, and the hide is
		// posted again.
		getScreenSize();
		if (isControllerShow)
		{
			cancelDelayHide();
			hideController();
			showController();
			hideControllerDelay();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause()
	{
		// Saves the position before pausing so onResume can seek back to it.
		playedTime = videoPlayerLayout.vv_player.getCurrentPosition();
		videoPlayerLayout.vv_player.pause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Unless isChangedVideo is set, playback resumes from the saved position, which is 0 on
		// the first resume; a set flag skips this once and clears it.
		if (!isChangedVideo)
		{
			videoPlayerLayout.vv_player.seekTo(playedTime);
			videoPlayerLayout.vv_player.start();
		}
		else
		{
			isChangedVideo = false;
		}
		if (videoPlayerLayout.vv_player.isPlaying())
		{
			hideControllerDelay();
		}
		L.d("REQUEST", "NEW AD !");
		// Requests landscape on every resume if another orientation is in effect.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// The popups are dismissed so they do not outlive the activity; the header is only
		// dismissed when the control bar is showing.
		if (videoPlayerLayout.controlerWindow.isShowing())
		{
			videoPlayerLayout.controlerWindow.dismiss();
			videoPlayerLayout.headerWindow.dismiss();
		}
		if (videoPlayerLayout.mSoundWindow.isShowing())
		{
			videoPlayerLayout.mSoundWindow.dismiss();
		}
		// Removing both codes stops the progress loop and any pending hide from touching views
		// after destroy.
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		if (videoPlayerLayout.vv_player.isPlaying()) {
			videoPlayerLayout.vv_player.stopPlayback();
		}
		super.onDestroy();
	}

	/**
	 * 获取屏幕高宽度
	 */
	private void getScreenSize()
	{
		// Sizes are for the current orientation, so they swap when the device rotates.
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		controlHeight = screenHeight / 4;
	}

	/**
	 * The panels are hidden by resizing their windows to zero height, not by dismissing them, so
	 * showController can bring them back with update alone; the volume popup is dismissed.
	 */
	private void hideController()
	{
		if (videoPlayerLayout.controlerWindow.isShowing())
		{
			videoPlayerLayout.controlerWindow.update(0, 0, 0, 0);
			videoPlayerLayout.headerWindow.update(0, 0, screenWidth, 0);
			isControllerShow = false;
		}
		if (videoPlayerLayout.mSoundWindow.isShowing())
		{
			videoPlayerLayout.mSoundWindow.dismiss();
			isSoundShow = false;
		}
	}

	private void hideControllerDelay()
	{
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void showController()
	{
		// When windowed the header sits 25 px lower, matching the 25 px setVideoScale reserves at
		// the top in the default mode.
		videoPlayerLayout.controlerWindow.update(0, 0, screenWidth, controlHeight);
		if (isFullScreen)
		{
			videoPlayerLayout.headerWindow.update(0, 0, screenWidth, 60);
		}
		else
		{
			videoPlayerLayout.headerWindow.update(0, 25, screenWidth, 60);
		}
		isControllerShow = true;
	}

	private void cancelDelayHide()
	{
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	/**
	 * Created as a field on the main thread, so messages run on the UI thread. PROGRESS_CHANGED
	 * refreshes the bar, buffer and elapsed time, then posts itself again in 100 ms.
	 */
	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case PROGRESS_CHANGED:
					int position = videoPlayerLayout.vv_player.getCurrentPosition();
					videoPlayerLayout.sb_video.setProgress(position);
					int bufferPercent = videoPlayerLayout.vv_player.getBufferPercentage();
					// Buffer percent is scaled to the bar's ms range, e.g. 40 % of 60000 gives
					// 24000; the product stays within int only for durations below about 21474836
					// ms.
					videoPlayerLayout.sb_video.setSecondaryProgress(bufferPercent * videoPlayerLayout.sb_video.getMax() / 100);
					int playSecond = position / 1000;
					int minute = playSecond / 60;
					int hour = minute / 60;
					int second = playSecond % 60;
					minute %= 60;
					videoPlayerLayout.tv_video_has_played.setText(String.format("%02d:%02d:%02d", hour, minute, second));
					sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
					break;
				case HIDE_CONTROLER:
					hideController();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Called by the VideoView on start and pause to keep the play button's icon in step.
	 */
	private PlayerListener	playerListener	= new PlayerListener()
												{
													@Override
													public void start()
													{
														setPlayIcon(true);
													}

													@Override
													public void pause()
													{
														setPlayIcon(false);
													}
												};
	/**
	 * Checked and cleared in onResume to skip one seek-and-start.
	 */
	private boolean			isChangedVideo	= false;

	private void setVideoScale(int flag)
	{
		switch (flag)
		{
			// 全屏
			case SCREEN_FULL:
				L.d(TAG, "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
				// Full screen stretches the video to the whole screen without keeping its aspect
				// ratio.
				videoPlayerLayout.vv_player.setVideoScale(screenWidth, screenHeight);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				break;
			// 默认
			case SCREEN_DEFAULT:
				// 视频的内在尺寸（见下）
				int videoWidth = videoPlayerLayout.vv_player.getVideoWidth();
				int videoHeight = videoPlayerLayout.vv_player.getVideoHeight();
				int width = screenWidth;
				// The windowed mode fits the video in the screen minus 25 px at the top, keeping
				// its aspect ratio; sizes of 0 before the video is known use the whole box.
				int height = screenHeight - 25;
				if (videoWidth > 0 && videoHeight > 0)
				{
					// Compares ratios by cross-multiplying in ints, e.g. 640x360 in 1280x775:
					// 496000 > 460800, so height becomes 1280*360/640 = 720.
					if (videoWidth * height > width * videoHeight)
					{
						height = width * videoHeight / videoWidth;
					}
					else if (videoWidth * height < width * videoHeight)
					{
						width = height * videoWidth / videoHeight;
					}
				}
				videoPlayerLayout.vv_player.setVideoScale(width, height);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}
	}

	/**
	 * 根据声音设置透明度，声音越大，图片越清晰
	 * 
	 * @return 新的透明度，85~204
	 */
	private int findAlphaFromSound()
	{
		if (null != mAudioManager)
		{
			// Maps volume linearly onto 85..204, e.g. 7 of 15 gives 85 + 833/15 = 85 + 55 = 140.
			return 85 + currentVolume * 119 / maxVolume;
		}
		return 204;
	}

	private void updateVolume(int index)
	{
		if (null != mAudioManager)
		{
			if (isSilent)
			{
				// Muting writes 0 to the stream but still stores index below, so unmuting restores
				// the earlier level; flags 0 show no system volume UI.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
			else
			{
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
			}
			currentVolume = index;
			// The alpha follows the stored index even while muted.
			videoPlayerLayout.ib_video_sound.setAlpha(findAlphaFromSound());
		}
	}

	private void setPlayIcon(boolean isPlay)
	{
		if (isPlay)
		{
			videoPlayerLayout.ib_video_play.setImageResource(R.drawable.ic_video_play);
		}
		else
		{
			videoPlayerLayout.ib_video_play.setImageResource(R.drawable.ic_video_pause);
		}
	}

	private void setFullScreemIcon(boolean isFull)
	{
		if (isFull)
		{
			videoPlayerLayout.ib_video_fullscreen.setImageResource(R.drawable.ic_video_full_screen);
		}
		else
		{
			videoPlayerLayout.ib_video_fullscreen.setImageResource(R.drawable.ic_video_nofull_screen);
		}
	}

	private void setSoundEnableIcon(boolean isEnable)
	{
		if (isEnable)
		{
			videoPlayerLayout.ib_video_sound.setImageResource(R.drawable.ic_video_sound_enable);
		}
		else
		{
			videoPlayerLayout.ib_video_sound.setImageResource(R.drawable.ic_video_sound_disable);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled;
		// 从通知栏启动
		if (keyCode == KeyEvent.KEYCODE_BACK && (getCallingActivity() == null || (getCallingActivity() != null && getCallingActivity().getClassName().equals(NotificationActivity.class.getName()))))
		{
			if (!ContentChanelItemMediaFragment.isRunning)
			{
				HomePageActivity.launch(this, null, BaseSherlockFragment.FLAG_BACK, 0);
			}
			finish();
			handled = true;
		}
		 else
		 {
		 handled = super.onKeyDown(keyCode, event);
		 }
		return handled;
	}
}
