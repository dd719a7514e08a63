package com.elvedex.ycwb.sinaweibo;

/**
 * 新浪微博用户(users/show.json 的字段),由 ParseHandler.parseUserInfo 填写
 */
public class User extends DomainObject {

	public User() {
		super("id", "screen_name", "name", "location", "description", "profile_image_url", "gender",
				"followers_count", "friends_count", "statuses_count");
	}
}
