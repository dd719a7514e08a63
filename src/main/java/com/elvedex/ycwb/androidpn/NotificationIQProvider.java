/*
 * Turns a notification IQ element into a NotificationIQ. It pulls events from the XML parser,
 * copies the text of each known child tag into the matching setter and stops at the closing
 * notification tag.
 */
package com.elvedex.ycwb.androidpn;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * This class is to parse the notification IQ packet from the server.
 */
public class NotificationIQProvider implements IQProvider {

	public NotificationIQProvider() { 
		super(); 
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		
		NotificationIQ notification = new NotificationIQ();
		
		boolean done = false;
		
		while (!done) {
			
			// The first call moves past the opening tag. Tags not named below are skipped, and a
			// repeated tag overwrites the earlier value.
			int eventType = parser.next();
			
			if (eventType == XmlPullParser.START_TAG) {
				
				if ("id".equals(parser.getName())) {
					
					// nextText reads the element's text and leaves the parser on that element's
					// end tag, so the END_TAG branch never sees it.
					notification.setId(parser.nextText());
					
				} else if ("apiKey".equals(parser.getName())) {
					
					notification.setApiKey(parser.nextText());
					
				} else if ("title".equals(parser.getName())) {
					
					notification.setTitle(parser.nextText());
					
				} else if ("message".equals(parser.getName())) {
					
					notification.setMessage(parser.nextText());
					
				} else if ("uri".equals(parser.getName())) {
					
					notification.setUri(parser.nextText());
					
				} else if ("showType".equals(parser.getName())) {
					
					notification.setShowType(parser.nextText());
					
				} else if ("imgUrl".equals(parser.getName())){
					
					notification.setImgUrl(parser.nextText());
					
				} else if ("clazz".equals(parser.getName())) {
					
					notification.setClazz(parser.nextText());
					
				} else if ("channelName".equals(parser.getName())) {
					
					notification.setChannelName(parser.nextText());
					
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {
				
				if ("notification".equals(parser.getName())) {
					
					done = true;
				}
			}
		}
		
		return notification;
	}
}
