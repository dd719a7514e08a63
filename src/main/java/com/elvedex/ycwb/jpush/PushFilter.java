package com.elvedex.ycwb.jpush;

import com.renbevia.info.jpush.JpushInterceptor;

/**
 * 推送过滤器:返回 true 时消息不再显示
 */
public interface PushFilter extends JpushInterceptor {
}
