/*
 * Turns push messages into Intents that open the matching screen, choosing by the code from
 * getClazz. News goes to HomePageActivity as a HotsAndHomePage built from the messages, images go
 * to ImagesDetailsActivity as an ImagePros, and, in the single-message overload, video goes to
 * NotificationActivity with the message itself. Any other code yields an empty Intent with no
 * target. The list overload keeps just the news messages of the list and passes the tapped
 * message's index within that filtered list.
 */
package com.elvedex.ycwb.jpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.model.ImagePros;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;
import com.elvedex.ycwb.ui.HomePageActivity;
import com.elvedex.ycwb.ui.ImagesDetailsActivity;
import com.elvedex.ycwb.ui.NotificationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>功 能：极光推送的intent工厂</p>
 */
public class NotificationIntentFactory {
	private static final String TAG = "NotificationIntentFactory";
	//json有类别栏如下(3):
	public static final String TYPE_NEWS = "0";
	public static final String TYPE_VIDEO = "1";
	public static final String TYPE_IMAGE = "3";
	
	//单条推送
	public static Intent createIntent(Context context, JpushInfo jpushInfo) {
		// Every branch assigns a new Intent, so the result is never null; Notifier calls setFlags
		// on it directly.
		Intent toActIntent = null;
		//0：新闻，1：视频，3：图集
		if (TYPE_NEWS.equals(jpushInfo.getClazz())) {
			//单个新闻交给首页显示
			List<JpushInfo> list = new ArrayList<JpushInfo>();
			// A news push is wrapped as a one-item list so transform2HP builds the same kind of
			// HotsAndHomePage the list overload builds.
			list.add(jpushInfo);
			
			
			toActIntent = new Intent(context, HomePageActivity.class);
			HotsAndHomePage  hahp = transform2HP(list);
			toActIntent.putExtra("index_page", hahp);
			// With a single item, position 0 points at the only HotPics in hahp.pics.
			int position = 0;
			toActIntent.putExtra("index_flag", 259);
			toActIntent.putExtra("extra_position", position);
			
			
		} else if (TYPE_VIDEO.equals(jpushInfo.getClazz())){
			toActIntent = new Intent(context, NotificationActivity.class);
			Bundle bundle = new Bundle();
			// The JpushInfo object itself goes under the msg key as a Serializable.
			bundle.putSerializable("msg", jpushInfo);
			toActIntent.putExtras(bundle);
		} else if (TYPE_IMAGE.equals(jpushInfo.getClazz())){
			toActIntent = new Intent(context, ImagesDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("images_pros", getImagePros(jpushInfo));
			toActIntent.putExtras(bundle);
		}else {
			// Unknown codes get an Intent with no component, still non-null.
			toActIntent = new Intent();
		}
		return toActIntent;
	}
	
	/**
	 * Sets only url and title, turning the getUri value into a String with toString.
	 */
	private static ImagePros getImagePros(JpushInfo jpushInfo) {
		ImagePros imagePros = new ImagePros();
		imagePros.url = jpushInfo.getUri().toString();
		imagePros.title = jpushInfo.getTitle();
		
		return imagePros;
	}
	
	//多条推送，一屏显示几个推送，不一定是全部
	public static Intent createIntent(Activity activity, List<JpushInfo> jpushInfos, int position) {
		// position indexes the full jpushInfos list and must be within it, or get throws
		// IndexOutOfBoundsException.
		Intent toActIntent = null;
		String type = jpushInfos.get(position).getClazz();
		//0：新闻，3：图集，其他类型返回空intent
		if (TYPE_NEWS.equals(type)) {
			Bundle bundle = new Bundle();
			
			// Example: with codes [3, 0, 0] and position 2, the filtered list holds the two news
			// items and positionOfAll is 1.
			Object[] objects = getSameTypePros(jpushInfos, jpushInfos.get(position), type);
			List<JpushInfo> list = (List<JpushInfo>) objects[0];
			int positionOfAll = (Integer) objects[1];
			
			
			toActIntent = new Intent(activity, HomePageActivity.class);
			HotsAndHomePage  hahp = transform2HP(list);
			// This overload sets FLAG_ACTIVITY_NEW_TASK itself; the single-message overload leaves
			// that to its caller.
			toActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			toActIntent.putExtra("index_page", hahp);
			toActIntent.putExtra("index_flag", 259);
			toActIntent.putExtra("extra_position", positionOfAll);
		} else if (TYPE_IMAGE.equals(type)){
			toActIntent = new Intent(activity, ImagesDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("images_pros", getImagePros(jpushInfos.get(position)));
			toActIntent.putExtras(bundle);
		} else {
			toActIntent = new Intent();
		}
		return toActIntent;
	}
	
	/**
	 * Returns {List, Integer}: the messages of the type and targetInfo's position among them. It
	 * stays null when no element equals targetInfo.
	 */
	private static Object[] getSameTypePros(List<JpushInfo> jpushInfos, JpushInfo targetInfo, String type){
		Object[] objects = new Object[2];
		List<JpushInfo> prosList = new ArrayList<JpushInfo>();
		// i tracks the index in the full list, so jpushInfos.get(i) is the element the loop is
		// visiting.
		int i = 0;
		for (JpushInfo jpushInfo : jpushInfos) {
			if (type.equals(jpushInfo.getClazz())) {
				prosList.add(jpushInfo);
				// Matching uses JpushInfo.equals, and the recorded index is within prosList, hence
				// size minus one right after the add; if several elements match, the last one
				// wins.
				if (targetInfo.equals(jpushInfos.get(i))) {
					objects[1] = prosList.size() - 1;
				}
			}
			i ++;
		}
		
		objects[0] = prosList;
		
		return objects;
	}
	
	/**
	 * Maps each message through JpushInfo.transform into a Pros, keeping the list order.
	 */
	private static List<Pros> transform(List<JpushInfo> list) {
		List<Pros> prosList = new ArrayList<Pros>();
		
		for (JpushInfo jpushInfo : list) {
			prosList.add(jpushInfo.transform());
		}
		
		return prosList;
	}
	
	/**
	 * Appends one HotPics per message in order, setting only channelName, title and url, so list
	 * indexes map one to one onto pics.
	 */
	private static HotsAndHomePage transform2HP(List<JpushInfo> list) {
		HotsAndHomePage hahp = new HotsAndHomePage();
		
		for (JpushInfo jpushInfo : list) {
			HotsAndHomePage.HotPics hpc = new HotsAndHomePage.HotPics();
			hpc.channelName = jpushInfo.getChannelName();
			hpc.title = jpushInfo.getTitle();
			hpc.url = jpushInfo.getUri();
			
			L.i(TAG, "transform2HP =>>" + hpc);
			hahp.pics.add(hpc);
		}
		
		return hahp;
	}
}
