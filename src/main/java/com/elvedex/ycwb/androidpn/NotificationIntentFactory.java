/*
 * Builds the Intent that opens a pushed notification, choosing the screen by the message's clazz
 * code. News goes to the sub-content browser with a list of Pros, video to NotificationActivity,
 * images to the image detail screen, and anything else to an empty Intent. One overload takes a
 * single message; the other takes a list and a position, and for news it passes every news message
 * with the index of the chosen one.
 */
package com.elvedex.ycwb.androidpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.elvedex.ycwb.io.model.ImagePros;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.jpush.JpushInfo;
import com.elvedex.ycwb.ui.ImagesDetailsActivity;
import com.elvedex.ycwb.ui.NotificationActivity;
import com.elvedex.ycwb.ui.SubContentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationIntentFactory {

	public static final String TYPE_NEWS = "0";
	public static final String TYPE_VIDEO = "1";
	public static final String TYPE_IMAGE = "3";

	/**
	 * In the single-message form, news gets a one-item list at position 0, and the message itself
	 * is also passed under NOTIFICATION_ENTITY.
	 */
	public static Intent createIntent(Context context, NotificationIQ msg) {

		Intent intent = null;

		if (TYPE_NEWS.equals(msg.getClazz())) {
			Bundle data = new Bundle();
			
			ArrayList<Pros> list = new ArrayList<Pros>();
			
			list.add(msg.transform());
			
			data.putSerializable("pros", list);
			data.putInt("position", 0);
			data.putSerializable(Constants.NOTIFICATION_ENTITY, msg);
			intent = SubContentActivity.buildIntent(context,
					msg.getChannelName(), SubContentActivity.SUB_CONTENT_BROWSER_NEWS, data);
		} else if (TYPE_VIDEO.equals(msg.getClazz())) {
			intent = new Intent(context, NotificationActivity.class);
			Bundle data = new Bundle();
			// The message is converted by a round trip through JSON, so fields with matching names
			// carry over to JpushInfo.
			data.putSerializable("msg", new Gson().fromJson(new Gson().toJson(msg), JpushInfo.class));
			intent.putExtras(data);
		} else if(TYPE_IMAGE.equals(msg.getClazz())){
			
			intent = new Intent(context, ImagesDetailsActivity.class);
			Bundle data = new Bundle();
			data.putSerializable(Constants.NOTIFICATION_ENTITY, msg);
			data.putSerializable("images_pros", getImagePros(msg));
			intent.putExtras(data);
		}else {
			// Unknown clazz values, including null, give an Intent with no target.
			intent = new Intent();
		}

		return intent;
	}
	
	private static ImagePros getImagePros(NotificationIQ msg){
		
		ImagePros pros = new ImagePros();
		
		// Copies the URI and title into the image model, so getUri must not return null.
		pros.url = msg.getUri().toString();
		
		pros.title = msg.getTitle();
		
		return pros;
	}

	/**
	 * The list form has no video branch, so video messages here get the empty Intent.
	 */
	public static Intent createIntent(Activity ctx,List<NotificationIQ> msgs,int position) {
		
		final String clazz = msgs.get(position).getClazz();

		Intent intent = null;

		if (TYPE_NEWS.equals(clazz)) {
			Bundle data = new Bundle();
			
			// For clazz values [0,3,0,0] and position 2, sameType becomes messages 0, 2 and 3, and
			// positionOfAll is 1.
			Object[] result = getSameTypePros(msgs,msgs.get(position),clazz);
			
			@SuppressWarnings("unchecked")
			List<NotificationIQ> sameType = (List<NotificationIQ>) result[0];
			
			final int positionOfAll = (Integer) result[1];
			
			data.putSerializable("pros", (Serializable) transform(sameType));
			data.putInt("position", positionOfAll);
			data.putSerializable(Constants.NOTIFICATION_ENTITY, msgs.get(position));
			intent = SubContentActivity.buildIntent(ctx,
					msgs.get(position).getChannelName(), SubContentActivity.SUB_CONTENT_BROWSER_NEWS, data);
		}  else if(TYPE_IMAGE.equals(clazz)){
			Bundle bundle = new Bundle();
			bundle.putSerializable(Constants.NOTIFICATION_ENTITY, msgs.get(position));
			bundle.putSerializable("images_pros", getImagePros(msgs.get(position)));
			
			intent = new Intent(ctx,ImagesDetailsActivity.class);
			intent.putExtras(bundle);
		} else {
			intent = new Intent();
		}

		return intent;
	}

	/**
	 * Collects the messages of the given type and the position of the source
	 * message among them.
	 */
	private static Object[] getSameTypePros(List<NotificationIQ> targets,NotificationIQ source,String clazz){
		
		// Slot 0 holds the filtered list. Slot 1 holds the index the source took when it was
		// added, and stays null if no target equals the source. With equal duplicates, the last
		// one wins.
		Object[] result = new Object[2];
		final List<NotificationIQ> sameType =new ArrayList<NotificationIQ>();   
		
		for(int i=0;i<targets.size();i++){
			NotificationIQ target = targets.get(i);
			if(clazz.equals(target.getClazz())){
				if(source.equals(target)){
					result[1] = sameType.size();
				}
				sameType.add(target);
			}
		}
		result[0] = sameType;
		
		return result;
	}
	
	private static List<Pros> transform( List<NotificationIQ> msgs ){
		final List<Pros> prosList = new ArrayList<Pros>();
		
		for(NotificationIQ msg:msgs){
			prosList.add( msg.transform() );
		}
		
		return prosList;
	}
}
