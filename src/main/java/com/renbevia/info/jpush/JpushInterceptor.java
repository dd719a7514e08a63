/*
 * A hook that sees each incoming push message before it is displayed.
 */
package com.renbevia.info.jpush;

/**
 * 推送拦截器:返回 true 时消息不再显示
 */
public interface JpushInterceptor {
	boolean intercept(PushMessage message);
}
