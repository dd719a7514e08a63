package com.elvedex.ycwb.qqweibo;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 授权信息:每个请求附带的授权参数由它给出
 */
public interface OAuth {
	List<NameValuePair> getTokenParams();
}
