/*
 * One instance, made by NotificationService, holds the KeepAliveConnection. connect, disconnect
 * and startReconnection only queue work on a single-thread executor, so they never block the
 * caller and their work runs in the order of the calls. connectAndLogin registers the
 * NotificationIQ provider, connects, logs in with the stored or newly registered account, and
 * attaches the listener that rebroadcasts each notification IQ.
 */
package com.elvedex.ycwb.androidpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.KeepAliveConnection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Reconnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * XMPP连接管理: 服务器与账号取自client_preferences(服务器未设置时取资源xmpp_host/xmpp_port);没有账号时先注册一个并保存,再登录,
 * 收到的通知IQ以广播交给NotificationReceiver. 连接、断开与重连依次在一个后台线程里执行.
 */
public class XmppManager implements Reconnection {

	private static final String LOGTAG = L.makeLogTag(XmppManager.class);

	public static final String XMPP_RESOURCE_NAME = "AndroidpnClient";

	private final Context mContext;
	private final SharedPreferences mPrefs;
	/**
	 * Because there is one thread, a disconnect queued before a connect always finishes first, and
	 * mConnection is only touched from this thread.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private KeepAliveConnection mConnection;

	public XmppManager(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Stores this instance in the static Constants.xmppManager, replacing any earlier
		// instance.
		Constants.xmppManager = this;
	}

	public KeepAliveConnection getConnection() {
		return mConnection;
	}

	public void connect() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				connectAndLogin();
			}
		});
	}

	public void disconnect() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (mConnection != null && mConnection.isConnected()) {
					mConnection.disconnect();
				}
			}
		});
	}

	@Override
	public void startReconnection() {
		L.i(LOGTAG, "startReconnection");
		// Both calls go onto the same executor, so the old connection is closed before the new
		// attempt runs.
		disconnect();
		connect();
	}

	private void connectAndLogin() {
		// Skips everything when the connection is already logged in, so repeated starts do not
		// open a second connection.
		if (mConnection != null && mConnection.isAuthenticated()) {
			return;
		}
		// A stored host and port take precedence, and the resource values are used only when
		// nothing is stored.
		String host = mPrefs.getString(Constants.XMPP_HOST, mContext.getString(R.string.xmpp_host));
		int port = mPrefs.getInt(Constants.XMPP_PORT, mContext.getResources().getInteger(R.integer.xmpp_port));
		try {
			// The provider is registered before connecting so that notification IQs are parsed
			// into NotificationIQ objects, which the type filter below relies on.
			ProviderManager.getInstance().addIQProvider(NotificationIQ.ELEMENT_NAME, NotificationIQ.NAMESPACE,
					new NotificationIQProvider());
			mConnection = new KeepAliveConnection(new ConnectionConfiguration(host, port));
			mConnection.connect();
			L.i(LOGTAG, "XMPP connected to " + host + ":" + port);

			String username = mPrefs.getString(Constants.XMPP_USERNAME, null);
			String password = mPrefs.getString(Constants.XMPP_PASSWORD, null);
			// The random UUID pair is saved only after createAccount succeeds. If registration
			// throws, nothing is stored and the next connect tries again with a fresh pair.
			if (username == null || password == null) {
				// 首次连接: 在服务器上注册新账号
				username = UUID.randomUUID().toString();
				password = UUID.randomUUID().toString();
				mConnection.getAccountManager().createAccount(username, password);
				mPrefs.edit().putString(Constants.XMPP_USERNAME, username)
						.putString(Constants.XMPP_PASSWORD, password).commit();
				L.i(LOGTAG, "XMPP account registered: " + username);
			}
			// The listener is attached before login so that a notification pushed right after
			// authentication is not missed.
			mConnection.addPacketListener(mNotificationListener, new PacketTypeFilter(NotificationIQ.class));
			mConnection.login(username, password, XMPP_RESOURCE_NAME);
			L.i(LOGTAG, "XMPP logged in as " + mConnection.getUser());
		} catch (XMPPException e) {
			// Failures are only logged. The next connect call finds the connection not
			// authenticated and starts over with a new connection.
			L.e(LOGTAG, "XMPP connect or login failed", e);
		}
	}

	private final PacketListener mNotificationListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// The cast holds because the filter passes only NotificationIQ packets.
			NotificationIQ notification = (NotificationIQ) packet;
			L.d(LOGTAG, "notification IQ: " + notification);
			// The receiver for ACTION_SHOW_NOTIFICATION gets the IQ under NOTIFICATION_ENTITY,
			// which works because NotificationIQ is Serializable.
			Intent intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
			intent.putExtra(Constants.NOTIFICATION_ENTITY, notification);
			mContext.sendBroadcast(intent);
		}
	};
}
