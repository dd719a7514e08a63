/*
 * Builds a User from a JSON response by copying top-level fields as strings, taking only keys the
 * User already declares. A parse error is printed and the User is returned as filled so far.
 */
package com.elvedex.ycwb.sinaweibo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseHandler {
	
	private static void setField(JSONObject statusObject, String statusField, DomainObject status) throws JSONException{
		if(statusObject.has(statusField)){
			// getString turns numbers and booleans into text, so every stored value is a String.
			status.set(statusField, statusObject.getString(statusField));
		}else {
			status.set(statusField, "");
		}
	}
	
	public static User parseUserInfo(String response){
		User user = new User();
		try {
			JSONObject userObject = new JSONObject(response);
			Iterator<?> keyIterator = userObject.keys();
			while(keyIterator.hasNext()){
				String key = (String)keyIterator.next();
				// Keys the User did not declare are skipped, so unknown response fields never
				// enter its map.
				if(user.contain(key)){
					setField(userObject, key, user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	
	

}
