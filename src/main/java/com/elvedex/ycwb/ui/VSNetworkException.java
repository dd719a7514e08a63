/*
 * A checked exception that carries only a message. NewsDataRequest throws it.
 */
package com.elvedex.ycwb.ui;

/**
 * 网络请求失败或答复无法解析
 */
public class VSNetworkException extends Exception {
	private static final long serialVersionUID = 1L;

	public VSNetworkException(String message) {
		super(message);
	}
}
