/*
 * A label for the request kind, used by NewsDataRequest in its log line and error text.
 */
package com.elvedex.ycwb.ui;

/**
 * NewsDataRequest 请求的数据种类
 */
public enum JsonReqName {
	newsbody
}
