/*
 * Carries the flag and msg of a plain result response, as used for login and posting comments;
 * LoginResult extends it.
 */
package com.elvedex.ycwb.io.model.n;

import java.io.Serializable;

/**
 * <p>功 能：登录，发评论的json</p>
 */
public class JsonResult implements Serializable{
	private static final long serialVersionUID = -5432230242776618674L;
	public boolean flag;
	public String msg;
	
	@Override
	public String toString() {
		return "JsonResult[flag=" + flag + ", msg=" + msg + "]";
	}
	
}
