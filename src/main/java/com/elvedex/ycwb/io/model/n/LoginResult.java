/*
 * Extends the flag and msg result with the userid returned on login, and prints all three in
 * toString.
 */
package com.elvedex.ycwb.io.model.n;

/**
 * <p>功 能：登录json</p>
 */
public class LoginResult extends JsonResult {
	private static final long serialVersionUID = -379716691278910835L;
	
	public int userid;

	@Override
	public String toString() {
		return "LoginResult[flag=" + flag + ", msg=" + msg + ", userid="
				+ userid + "]";
	}

	

}
