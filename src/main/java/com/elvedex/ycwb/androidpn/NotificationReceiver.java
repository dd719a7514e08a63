package com.elvedex.ycwb.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.elvedex.ycwb.debug.L;

/**
 * This class is to receive and handle the notification intent triggered from
 * other components of the client application.
 */
public final class NotificationReceiver extends BroadcastReceiver {

	private static final String LOGTAG = L.makeLogTag(NotificationReceiver.class);

	public NotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		L.d(LOGTAG, "NotificationReceiver.onReceive()...");
		String action = intent.getAction();
		L.d(LOGTAG, "action=" + action);
		if (Constants.ACTION_SHOW_NOTIFICATION.equals(action)) {

			NotificationIQ notification = (NotificationIQ) intent
					.getSerializableExtra(Constants.NOTIFICATION_ENTITY);
			
			// A missing show type is treated like "1", giving vibration and sound without going
			// through Notifier. "2" goes to Notifier, and any other value is ignored.
			if ("1".equals(notification.getShowType()) || notification.getShowType() == null) {
				
				startMusic(context);
				
			} else if("2".equals(notification.getShowType())){
				
				Notifier notifier = new Notifier(context);
				notifier.notify(notification);
			}
		}
	}
	
	
	/**
	 * Plays a 100 ms vibration, then the default notification sound; playback errors are printed
	 * and ignored. The player is released when the sound ends or fails.
	 */
	private void startMusic(Context context) {
		// 轻微震动
		
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		
		vibrator.vibrate(100);
		
		// 音量标志
		
		int maxVolume;
		
		// 获得系统声音
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

		MediaPlayer player = new MediaPlayer();

		player.reset();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			player
					.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			player.prepare();
			player.start();
		} catch (Exception e) {
			
			e.printStackTrace();
			player.release();
		}
	}

}
