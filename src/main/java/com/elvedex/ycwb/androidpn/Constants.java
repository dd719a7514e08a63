package com.elvedex.ycwb.androidpn;

import com.elvedex.ycwb.MaxTApplication;

/**
 * Defines several constants used by the push client components.
 */
public class Constants {

	/**
	 * The string constants below are key names, not the values themselves.
	 */
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";
	
	// The API key for the client 
	public static final String API_KEY = "API_KEY";
	
	// The Xmpp host information
	public static final String XMPP_HOST = "XMPP_HOST";
	
	// The Xmpp port information
	public static final String XMPP_PORT = "XMPP_PORT";
	
	// The Xmpp username information
	public static final String XMPP_USERNAME = "XMPP_USERNAME2";
	
	// The Xmpp password information
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD2";
	
	// Notification fields
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	public static final String NOTIFICATION_ENTITY = "NOTIFICATION_ENTITY";
	
	// Notification actions
	public static final String ACTION_SHOW_NOTIFICATION = MaxTApplication.getInstance().getPackageName() + ".client.SHOW_NOTIFICATION";
	public static final String ACTION_NOTIFICATION_CLICKED = MaxTApplication.getInstance().getPackageName() + ".client.NOTIFICATION_CLICKED";
	public static final String ACTION_NOTIFICATION_CLEARED = MaxTApplication.getInstance().getPackageName() + ".client.NOTIFICATION_CLEARED";
	
	// Xmpp settings activity fields
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
	
	// device ids
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
	
	//current version
	public static final String VERSION = "VERSION";
	
	/**
	 * Shared, mutable and null until assigned; the receivers in this package check it for null
	 * before each use.
	 */
	public static XmppManager xmppManager = null;
	
}
