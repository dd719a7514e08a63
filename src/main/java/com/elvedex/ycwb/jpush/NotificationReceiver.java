/*
 * Handles JPush broadcasts. When the is_receive_broadcast setting (default true) is on, a custom
 * message is parsed from the extras with Gson into a JpushInfo and shown according to its show
 * type: null or "1" launches NotificationActivity and then vibrates and plays the notification
 * sound, while "2" posts a status bar notification through Notifier. Registration broadcasts are
 * ignored, and received or opened notifications are just logged.
 */
package com.elvedex.ycwb.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.google.gson.Gson;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.ui.NotificationActivity;

/**
 * <p>功 能：广播接收器</p>
 */
public class NotificationReceiver extends BroadcastReceiver {
	
	private static final String TAG = "NotificationReceiver";
	
	/**
	 * Extra keys under which the JPush SDK delivers the push id, message text, content type, title
	 * and the JSON extra field.
	 */
	private final String EXTRA_PUSH_ID		= 		"cn.jpush.android.PUSH_ID";
	private final String EXTRA_MESSAGE 		= 		"cn.jpush.android.MESSAGE";
	private final String EXTRA_CONTENT_TYPE = 		"cn.jpush.android.CONTENT_TYPE";
	private final String EXTRA_TITLE 		= 		"cn.jpush.android.TITLE";
	private final String EXTRA_EXTRA 		= 		"cn.jpush.android.EXTRA";
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
        // Logged before the setting is checked, so every broadcast is recorded even when pushes
        // are turned off.
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(extras));
        
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		boolean flag = sharedPreferences.getBoolean(
				"is_receive_broadcast", true);
		
		if (flag) {
			if (!"cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
	            	Log.d(TAG, "接受到推送下来的自定义消息: " + extras.getString(EXTRA_MESSAGE));
	            	JpushInfo jpushInfo = parseJpushInfo(extras);
	            	L.i(TAG, jpushInfo.toString());
	            	
	            	// A missing show type is treated like "1"; values other than "1" and "2" are
	            	// dropped without any display.
	            	if ("1".equals(jpushInfo.getShowType()) || jpushInfo.getShowType() == null) {
	        			NotificationActivity.launch(context, jpushInfo);
	        			// Sound and vibration are played here because this path does not go
	        			// through Notifier, which sets its own notification defaults.
	        			startMusic(context);
	        		} else if ("2".equals(jpushInfo.getShowType())) {
	        			Notifier notifier = new Notifier(context);
	        			notifier.notify(jpushInfo);
	        		}
		        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
	        		Log.d(TAG, "接受到推送下来的通知");
		
				} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
					Log.d(TAG, "用户点击打开了通知");
					
				} else {
		            Log.d(TAG, "Unhandled intent - " + intent.getAction());
		        }
			}
		}
	}

	/**
	 * Reads each value with getString, so extras that are not Strings print as null.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
			sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
		}
		return sb.toString();
	}
	
	/**
	 * The JSON in the extra field supplies the descriptive fields; id and message are then
	 * overwritten from the push id and message extras, so those two never come from the JSON.
	 */
	private JpushInfo parseJpushInfo(Bundle extras) {
		Gson g = new Gson();
		JpushInfo jpushInfo = g.fromJson(extras.getString(EXTRA_EXTRA), JpushInfo.class);
		jpushInfo.setId(extras.getString(EXTRA_PUSH_ID));
		jpushInfo.setMessage(extras.getString(EXTRA_MESSAGE));
		return jpushInfo;
	}
	
	/**
	 * Vibrates for 100 ms, then plays the default notification sound. Any failure to load or play
	 * the sound is printed and ignored; the vibration has already run by then. The player is
	 * released when the sound ends or fails.
	 */
	private void startMusic(Context context){
		Vibrator vibrator = (Vibrator)context.getSystemService (Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100) ;
		final AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		MediaPlayer player = new MediaPlayer();
		player.reset();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			player.setDataSource(context, RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// The stream type is set before prepare, as MediaPlayer requires, so the sound plays
			// on the notification stream.
			player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
		}
	}
}
