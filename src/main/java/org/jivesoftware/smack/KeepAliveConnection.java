/*
 * Each startKeepAliveThread call starts a new short-lived thread that writes one space and then
 * ends. Nothing repeats the write, so every heartbeat needs another call.
 */
package org.jivesoftware.smack;

/**
 * 带心跳的连接: 暗屏时由闹钟(HeartActionBroadCastReceiver)驱动,每次发一个空白字符保持连接;
 * 写不出去(连接已断)时交给Reconnection重连.
 */
public class KeepAliveConnection extends XMPPConnection {

	public KeepAliveConnection(ConnectionConfiguration config) {
		super(config);
	}

	public void startKeepAliveThread(final Reconnection reconnection) {
		new Thread("Smack Keep Alive") {
			@Override
			public void run() {
				try {
					// 断开后writer为null,同样走重连
					synchronized (writer) {
						writer.write(" ");
						writer.flush();
					}
				} catch (Exception e) {
					// Write failures and flush failures both land here.
					reconnection.startReconnection();
				}
			}
		}.start();
	}
}
