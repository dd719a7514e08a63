/*
 * Asks the server to add one play to a video's count, trying up to three times, and logs whether
 * any attempt succeeded. As a Runnable it runs on whatever thread the caller chooses, and each
 * attempt is a blocking GET.
 */
package com.elvedex.ycwb.task;

import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.net.HttpFetcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对于视频播放次数的计数线程
 * 
 */
public class VideoRecordThread implements Runnable {
	private String videoid;
	private final String TAG = "VideoRecordThread";

	public VideoRecordThread(String videoid) {
		this.videoid = videoid;
	}

	@Override
	public void run() {
		boolean isRecord = false;
		// Stops at the first attempt whose response has flag true; attempts follow each other with
		// no delay.
		for (int i = 0; i < 3; i++) {
			if (record()) {
				isRecord = true;
				break;
			}
		}
		L.i(TAG, "记录播放是否成功：" + isRecord);
	}

	/**
	 * 发送记录次数的数据，视频播放次数加一
	 * 
	 * @return 成功返回true，失败返回false
	 */
	private boolean record() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("videoid", videoid);
		String result = HttpFetcher.executeGet(
				"/ycwb/videoAddPlayTimes.do", params);
		// A null response, unparseable text or a false flag all count as a failed attempt.
		if (result != null) {
			try {
				JSONObject resultJson = new JSONObject(result);
				if (resultJson.getBoolean("flag")) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
