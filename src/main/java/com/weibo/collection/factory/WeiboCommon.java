/*
 * Base for each Weibo client controller. It holds the launching Activity, the developer info and a
 * token object of type T, and declares the operations subclasses implement: authorize,
 * unAuthorize, getUserInfo and sendWeibo. The factory builds subclasses and fills in the token
 * through setOauth, while subclasses read the oauth field directly.
 */
package com.weibo.collection.factory;

import android.app.Activity;

import com.weibo.collection.OnAuthorizeFinish;
import com.weibo.collection.OnHandleWeiboListener;
import com.weibo.collection.WeiboInfo;

/**
 * 微博客户端的公共实现
 */
public abstract class WeiboCommon<T> {

	/**
	 * 微博客户端开发者信息
	 */
	protected WeiboInfo weiboInfo;

	protected Activity mContext;
	
	protected T oauth;

	/**
	 * This constructor leaves weiboInfo null, so subclass code that reads it needs the other
	 * constructor.
	 */
	public WeiboCommon(Activity context) {
		mContext = context;
	}

	public WeiboCommon(Activity context, WeiboInfo clientInfo) {
		mContext = context;
		this.weiboInfo = clientInfo;
	}

	
	public T getOauth(){
		return oauth;
	}
	
	public void setOauth(T oauth){
		this.oauth = oauth;
	}
	
	/**
	 * 授权认证
	 * 
	 * @return 认证之后的OAuth对象
	 */
	public abstract T authorize(OnAuthorizeFinish listener);

	/**
	 * 解除OAuth认证
	 * 
	 * @param context
	 */
	public abstract void unAuthorize(Activity context);

	/**
	 * 获取微博用户信息
	 * 
	 * @param listener
	 *            操作完成时的监听器
	 */
	public abstract void getUserInfo(OnHandleWeiboListener listener);

	/**
	 * 发微博
	 * 
	 * @param content
	 *            要发的微博
	 * @param listener
	 *            操作完成时的监听器
	 */
	public abstract void sendWeibo(final String content, OnHandleWeiboListener listener);

}
