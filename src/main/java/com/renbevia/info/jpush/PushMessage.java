/*
 * A serializable push payload that travels as an Intent extra to the popup screen; its id also
 * keys the notification.
 */
package com.renbevia.info.jpush;

import java.io.Serializable;

/**
 * 推送消息(JPush 自定义消息的附加 JSON)
 */
public class PushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String message;
	/** 1 通知栏,2 对话框 */
	public int showType;
}
